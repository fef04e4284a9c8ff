/*
 * End-to-end tests of the scheduler migration tool. Before each test the schemas are reset. The
 * tool's main class then runs in a child JVM with arguments built from ARGS, and the test reads
 * the 11g schema back through Db. It checks jobs, outputs, data, deliveries, Quartz rows, property
 * blobs and sequences. migrate() asserts the process exit code and returns the combined output, so
 * failures are checked through the messages the tool prints.
 */
package oracle.ias.mrua.plugin.bip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobDataMap;

import oracle.ias.Db;

/**
 * Runs the migration tool as its README start does, in a JVM of its own, since it exits.
 */
class UpgradeSchedSchemaTo11gTest
{
	private static final String PASSWORD = Db.SETTINGS.getProperty("TargetPassword");
	/**
	 * The source flags (-d, -u, -pw) and the target flags (-d11, -u11, -pw11) both use the shared
	 * password from the settings file. These are sixteen strings; with() appends extra flags after
	 * them.
	 */
	private static final String[] ARGS = { "-t", "mysql", "-s", "localhost", "-d", "BIP10G", "-u", "BIP10G", "-pw", PASSWORD,
		"-d11", "DEV_BIPLATFORM", "-u11", "DEV_BIPLATFORM", "-pw11", PASSWORD };

	@BeforeEach
	void schemas() throws Exception
	{
		// Runs before every test so each one starts from the same seeded rows; tests that drop
		// tables rely on this to get them back.
		Db.reset();
	}

	private static String migrate(int exitCode, String... args) throws Exception
	{
		// The classpath uses the ':' separator and paths relative to the working directory, so the
		// build's classes and target/lib must already exist there.
		List<String> command = new ArrayList<>(List.of("java", "-cp", "target/classes:target/lib/*",
			UpgradeSchedSchemaTo11g.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into standard output so a single read captures everything.
		// Reading to the end before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// The captured output is the assertion message, so a wrong exit code shows what the tool
		// printed.
		assertEquals(exitCode, process.waitFor(), out);
		return out;
	}

	private static String[] with(String... more)
	{
		// Works on a copy, so ARGS itself is never altered. For example, with("-l", path) gives
		// the sixteen base arguments followed by -l and the path.
		List<String> args = new ArrayList<>(Arrays.asList(ARGS));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}

	private static Properties blob(String sql) throws Exception
	{
		Properties props = new Properties();
		try (Connection c = Db.connect("DEV_BIPLATFORM"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			// Only the first row is read. Its column is parsed as a properties stream, so the blob
			// must be in properties-file format.
			rs.next();
			props.load(rs.getBinaryStream(1));
		}
		return props;
	}

	@Test
	void copiesTheOldSchemaIntoTheNewOneAndAgainWithoutDuplicates(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("migration.log");
		// The first run also writes a log into the temp folder. The second run over the same
		// target must succeed too, and the row checks below show it added no duplicates.
		migrate(0, with("-l", log.toString()));
		assertTrue(migrate(0, ARGS).contains("Scheduler migration from 10g to 11g was successful"));

		// The log's first line must start with a year/month/day date, a time to the millisecond
		// and (INFO).
		assertTrue(Files.readAllLines(log).get(0).matches(
			"\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\(INFO\\) Begin scheduler migration from 10g to 11g\\.\\.\\."));
		// Each row reads JOB_ID, JOB_TYPE, STATUS, INSTANCE_ID and PARENT_JOB_ID, with '-' for a
		// null parent. For example, '8 B S 1 7' is a B-type job whose parent is job 7.
		assertEquals(List.of("1 S P 1 -", "2 S H 1 -", "6 I S 1 1", "7 I S 1 2", "8 B S 1 7", "9 B S 1 7"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', JOB_ID, JOB_TYPE, STATUS, INSTANCE_ID, ifnull(PARENT_JOB_ID, '-')) from XMLP_SCHED_JOB order by JOB_ID"));
		assertEquals(List.of("10 6 pdf db 2", "11 8 html - -", "21 9 html - -"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', OUTPUT_ID, JOB_ID, DOCUMENT_DATA_CONTENT_TYPE, ifnull(STORAGE_TYPE, '-'), ifnull(DOCUMENT_LOCATOR, '-'))"
				+ " from XMLP_SCHED_OUTPUT order by OUTPUT_ID"));
		assertEquals(List.of("1 <rows/>", "2 PDFDATA"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', DATA_ID, cast(DATA as char)) from XMLP_SCHED_DATA order by DATA_ID"));
		assertEquals(List.of("1 10 S", "2 10 F", "3 11 S", "4 21 S"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', DELIVERY_ID, OUTPUT_ID, STATUS) from XMLP_SCHED_DELIVERY order by DELIVERY_ID"));
		assertEquals(List.of("1 5 PAUSED"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', TRIGGER_NAME, PRIORITY, TRIGGER_STATE) from QRTZ_TRIGGERS"));
		assertEquals(List.of("0 30 8 ? * MON"), Db.rows("DEV_BIPLATFORM", "select CRON_EXPRESSION from QRTZ_CRON_TRIGGERS"));

		// JOB_DATA holds a Java-serialized JobDataMap, so the Quartz classes on the test classpath
		// must be able to read it back.
		try (Connection c = Db.connect("DEV_BIPLATFORM"); Statement st = c.createStatement();
			ResultSet rs = st.executeQuery("select JOB_CLASS_NAME, JOB_DATA from QRTZ_JOB_DETAILS where JOB_NAME = '1'"))
		{
			rs.next();
			assertEquals("oracle.xdo.service.scheduling.impl.quartz.QuartzJob", rs.getString(1));
			JobDataMap data = (JobDataMap) new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(2))).readObject();
			assertEquals("1", data.getString("jobid"));
			assertEquals("true", data.getString("isShared"));
			assertTrue(data.getString("CONTROL_XML").startsWith("<ROWSET><ROW>"));
		}
	}

	@Test
	void convertsSchedulesAndParameters() throws Exception
	{
		// Edits the seeded source rows before migrating, so the conversion meets a null
		// DELIVERY_PARAMETERS and an extra dstatus2 line in a MESSAGE.
		Db.execute("BIP10G", "update XMLP_SCHED_JOB set DELIVERY_PARAMETERS = NULL where JOB_ID = 2",
			"update XMLP_SCHED_OUTPUT set MESSAGE = concat(MESSAGE, 'dstatus2=success\\n') where OUTPUT_ID = 11");
		migrate(0, ARGS);

		assertEquals(List.of("1 sched_repeating_weekly 2010-05-04 08:30:00", "2 sched_repeating_monthly 2010-06-01 09:00:00"),
			Db.rows("DEV_BIPLATFORM", "select concat_ws(' ', JOB_ID, SCHEDULE_DESCRIPTION, START_DATE) from XMLP_SCHED_JOB"
				+ " where JOB_TYPE = 'S' order by JOB_ID"));
		Properties schedule = blob("select SCHEDULE_PARAMETERS from XMLP_SCHED_JOB where JOB_ID = 1");
		assertEquals("0 30 8 ? * MON", schedule.getProperty("RECURRENCE_EXPRESSION"));
		assertEquals("8", schedule.getProperty("TIME"));
		assertEquals("{\"region\":\"West\"}", blob("select REPORT_PARAMETERS from XMLP_SCHED_JOB where JOB_ID = 1")
			.getProperty("report_params"));

		Properties notification = blob("select NOTIFICATION_PARAMETERS from XMLP_SCHED_JOB where JOB_ID = 1");
		assertEquals("true", notification.getProperty("notify_email_when_success"));
		assertEquals("http://h/xmlpserver/servlet/viewHistory", notification.getProperty("schurl"));
		// The temporary image directory setting must be absent from the converted notification
		// blob.
		assertEquals(null, notification.getProperty("p_image_tmp_dir"));

		Properties delivery = blob("select DELIVERY_PARAMETERS from XMLP_SCHED_JOB where JOB_ID = 1");
		// Destinations become a JSON array with one object per channel, each holding its numbered
		// parameters in order and empty strings for the unset ones.
		assertEquals("[{\"outputs\":\"All\",\"p1\":\"bip@example.com\",\"p2\":\"boss@example.com\",\"p3\":\"Sales\",\"p4\":\"\","
			+ "\"p5\":\"\",\"p6\":\"\",\"p7\":\"\",\"channel\":\"EMAIL\"},{\"outputs\":\"all\",\"p1\":\"ftp1\",\"p2\":\"\",\"p3\":\"\","
			+ "\"p4\":\"/out/q1\",\"p5\":\"sales.pdf\",\"p6\":\"on\",\"channel\":\"FTP\"}]", delivery.getProperty("DESTINATIONS"));
		assertTrue(delivery.getProperty("OUTPUTS").contains("\"template\":\"Sales Q1\""));
		assertTrue(delivery.getProperty("CONTROL_XML").contains("<DEL_CHANNEL>EMAIL</DEL_CHANNEL><PARAMETER1>boss@example.com"
			+ "</PARAMETER1><PARAMETER2/><PARAMETER3>bip@example.com</PARAMETER3><PARAMETER4>Sales</PARAMETER4>"));

		Properties ftp = blob("select DELIVERY_PARAMETERS from XMLP_SCHED_DELIVERY where DELIVERY_ID = 2");
		assertEquals("FTP", ftp.getProperty("DEL_CHANNEL"));
		assertEquals("/out/q1", ftp.getProperty("d_ftpd_remote_dir"));
		assertEquals("sales.pdf", ftp.getProperty("d_ftpd_remote_file"));
		assertEquals("pdf", ftp.getProperty("OUTPUT_FORMAT"));
		assertEquals(null, ftp.getProperty("d_emaild_to"));
		// Delivery 4 belongs to output 21 and carries the bursting key K2, while delivery 5 gets
		// neither a key nor a channel.
		Properties burst = blob("select DELIVERY_PARAMETERS from XMLP_SCHED_DELIVERY where DELIVERY_ID = 4");
		assertEquals("FTP", burst.getProperty("DEL_CHANNEL"));
		assertEquals("K2", burst.getProperty("BURSTING_KEY_VALUE"));
		assertEquals("21", burst.getProperty("output_id"));
		Properties unkeyed = blob("select DELIVERY_PARAMETERS from XMLP_SCHED_DELIVERY where DELIVERY_ID = 5");
		assertEquals(null, unkeyed.getProperty("BURSTING_KEY_VALUE"));
		assertEquals(null, unkeyed.getProperty("DEL_CHANNEL"));
	}

	@Test
	void newIdsStartAboveTheHigherOfTheOldSequenceAndTheOldIds() throws Exception
	{
		// Puts the old job sequence below the seeded job ids and the old output sequence far above
		// them, so each counter is tested against the other source of the starting point.
		Db.execute("BIP10G", "update SEQUENCE set SEQ_COUNT = 0 where SEQ_NAME = 'JOB_ID_SEQ'",
			"update SEQUENCE set SEQ_COUNT = 999 where SEQ_NAME = 'OUTPUT_ID_SEQ'");
		migrate(0, ARGS);

		// With JOB_ID_SEQ at 0, the old ids win. The S jobs keep 1 and 2, and the four other jobs
		// become 3 to 6.
		assertEquals(List.of("3", "4", "5", "6"), Db.rows("DEV_BIPLATFORM",
			"select JOB_ID from XMLP_SCHED_JOB where JOB_TYPE <> 'S' order by JOB_ID"));
		// The output that becomes 21 in the default run becomes 1000 here, one above the old
		// sequence value of 999.
		assertEquals(List.of("10", "11", "1000"), Db.rows("DEV_BIPLATFORM", "select OUTPUT_ID from XMLP_SCHED_OUTPUT order by OUTPUT_ID"));
		// The counters end at 1000 for data, delivery and job ids, and at 2000 for output ids,
		// which is above the new output id 1000.
		assertEquals(List.of("DATA_ID_SEQ 1000", "DELIVERY_ID_SEQ 1000", "JOB_ID_SEQ 1000", "OUTPUT_ID_SEQ 2000"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', SEQ_NAME, SEQ_COUNT) from SEQUENCE order by SEQ_NAME"));
	}

	@Test
	void aMissingTableStopsTheMigrationAndIsNamed() throws Exception
	{
		Db.execute("BIP10G", "drop table XMLP_SCHED_SUBSCRIPTION");
		// Exit code 13 marks the failure, and the message names the side that lacks the table.
		assertTrue(migrate(13, ARGS).contains("Error: Table XMLP_SCHED_SUBSCRIPTION does not exist in 10g instance."));
		// Re-running the 10g script restores the source schema, so only the missing 11g table can
		// cause the second failure.
		Db.run("BIP10G", "/sql/bip10g.sql");
		Db.execute("DEV_BIPLATFORM", "drop table QRTZ_LOCKS");
		assertTrue(migrate(13, ARGS).contains("Error: Table QRTZ_LOCKS does not exist in 11g instance."));
	}

	@Test
	void commandLineErrorsAndUsage() throws Exception
	{
		// With no arguments the tool prints its usage, which includes the sample -u11/-pw11 flags,
		// and exits with 0.
		assertTrue(migrate(0).contains("-u11 SCHED11G -pw11 PASSWORD11G"));
		assertTrue(migrate(13, with("-x", "1")).contains("Error: Unknown command line parameter: -x"));
		assertTrue(migrate(13, "-t", "mysql", "-s", "localhost", "-d", "BIP10G", "-u", "BIP10G")
			.contains("Error: One or more required command line parameters are missing."));
		assertTrue(migrate(13, with("-t", "informix")).contains("Error: Unknown database type (informix)."));
		// A wrong target password shows up as the generic SQL error message with exit code 13.
		assertTrue(migrate(13, with("-pw11", "wrong")).contains("Error: A SQL error occured during the migration."));
	}
}
