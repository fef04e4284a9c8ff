-- Rows of an old report scheduler schema: a recurring job (1) with email and FTP delivery, a
-- bursting job (2), their outputs, SEQUENCE and Quartz rows.
INSERT INTO XMLP_SCHED_JOB (JOB_ID, LAST_UPDATED, CREATED, XSCHURL, DELIVERY_DESCRIPTION, SCHEDULE_DESCRIPTION,
  START_DATE, BURSTING, SHARED_OPTION, RUN_TYPE, USER_JOB_NAME, ISSUER, OWNER, REPORT_URL, JOB_GROUP,
  DELIVERY_PARAMETERS, SCHEDULE_PARAMETERS, REPORT_PARAMETERS) VALUES
 (1, NULL, '2010-05-01 10:00:00', 'x', 'mail and ftp', '0 30 8 ? * MON', '2010-05-03 14:00:00', 'N', 'Y', 'R',
  'Weekly sales', 'admin', 'admin', '/Sales/Weekly.xdo', 'sales',
  'd_method0=d_email\nd_emaild_to0=boss@example.com\nd_emaild_from0=bip@example.com\nd_emaild_subject0=Sales\nd_method1=d_ftp\nd_ftpd_server1=ftp1\nd_ftpd_to1=/out/q1/sales.pdf\nd_ftpsftp1=true\nnotify_when_success=true\nschurl=http://h/xmlponline/servlet/scheduler?x=1\n_xschurl=/xdo?_xt=Sales%20Q1&_xf=pdf\njob_tz=UTC\np_image_tmp_dir=/tmp\n',
  'TIME=8\n', 'region=West\n'),
 (2, '2010-06-02 09:00:00', '2010-06-01 09:00:00', 'x', 'burst', '0 0 9 1 1,7 ?', '2010-06-01 09:00:00', 'Y', 'N', 'O',
  'Invoices', 'admin', 'admin', '/Inv/Invoices.xdo', 'inv', 'notify_when_failed=true\n', NULL, NULL);
INSERT INTO XMLP_SCHED_OUTPUT (OUTPUT_ID, JOB_ID, DELETED, LAST_UPDATED, CREATED, STATUS, MESSAGE,
  DOCUMENT_DATA_AVAILABLE, DOCUMENT_DATA_CONTENT_TYPE, DOCUMENT_DATA, XML_DATA_AVAILABLE, XML_DATA_CONTENT_TYPE,
  XML_DATA) VALUES
 (10, 1, 'N', '2010-05-03 08:31:00', '2010-05-03 08:30:00', 'S', 'dstatus0=success\ndstatus1=failed\n',
  'Y', 'application/pdf', 'PDFDATA', 'Y', 'text/xml', '<rows/>'),
 (11, 2, 'N', '2010-06-01 09:05:00', '2010-06-01 09:00:00', 'S',
  'dstatus0=success\nbdtype0=email\nbdkey0=K1\ndstatus1=success\nbdtype1=ftp\nbdkey1=K2\ndstatus2=nstarted\n',
  'N', 'text/html', NULL, 'N', NULL, NULL);
INSERT INTO SEQUENCE VALUES ('JOB_ID_SEQ', 5), ('OUTPUT_ID_SEQ', 20);
INSERT INTO QRTZ_JOB_DETAILS VALUES ('1', 'sales', NULL, 'OldJob', '1', '0', '0', '0', NULL),
  ('2', 'inv', NULL, 'OldJob', '1', '0', '0', '0', NULL);
INSERT INTO QRTZ_TRIGGERS VALUES ('1', 'sales', '1', 'sales', '0', NULL, 1273480200000, NULL, 'PAUSED', 'CRON',
  1272873600000, NULL, NULL, 0, NULL);
INSERT INTO QRTZ_CRON_TRIGGERS VALUES ('1', 'sales', '0 30 8 ? * MON', 'UTC');
INSERT INTO QRTZ_LOCKS VALUES ('TRIGGER_ACCESS'), ('JOB_ACCESS');
