/*
 * Copies scheduler data from a 10g schema into an 11g schema over two JDBC connections. Job rows
 * are reshaped, and each 10g output is split into a job-instance row, an output row, data rows and
 * delivery-status rows. The Quartz job details are then rebuilt and the other Quartz tables
 * copied. It runs either from main, which parses command-line flags, sets up logging and opens the
 * connections, or from an upgrade utility through the public constructors and execute or preCheck.
 * A run first checks that the listed tables exist in both schemas. Then, with autocommit off on
 * the 11g side, it empties the 11g tables, seeds ID counters from the 10g SEQUENCE table and
 * maximum IDs, migrates jobs, outputs, sequences and Quartz tables in that order, and commits or
 * rolls back as one unit. The connections, their metadata and type codes, the ID counters and the
 * progress counters are instance state shared by all these steps.
 */
package oracle.ias.mrua.plugin.bip;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.UpgradeProgress;

import org.quartz.JobDataMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All state lives in instance fields, and the migrate methods read and advance the shared ID and
 * progress counters in the fixed order that migrate10gTables sets.
 */
public class UpgradeSchedSchemaTo11g
{
  /**
   * Progress sink supplied by the upgrade utility. When it is null, every progress computation in
   * the migrate methods is skipped and recordsPerStep stays 0.
   */
  private UpgradeProgress  upgradeProgress           = null;
  /**
   * Number of progress units this run may report. migrate10gTables sets it to the sink's remaining
   * count, with a floor of 4, and the jobs and outputs steps take 25 and 70 percent of it.
   */
  private int              totalUpgradeCount         = 0;
  /**
   * Units reported so far across all steps. migrate10gTables pays out the difference to
   * totalUpgradeCount at the end, so the reported total reaches the budget even when fewer steps
   * fired.
   */
  private int              curUpgradeCount           = 0;

  /**
   * Set by querySequenceNumbers when the 10g SEQUENCE table already has a DELIVERY_ID_SEQ row.
   */
  private boolean          bMigrationDone            = false;

  /**
   * True for every public constructor and false only on the main path. It selects between keyed
   * logger messages for the upgrade utility and plain text from outputMessage.
   */
  private boolean          calledFromUpgradeUtility  = false;

  /**
   * Set by the -debug flag or a constructor. It raises the file log level to ALL in setupLogging
   * and lets outputTrace print even without a logger.
   */
  private boolean          debug                     = false;
  /**
   * Set only by the -debug2 flag. It makes migrateQuartzTables rewrite every cron expression and
   * next fire time after copying.
   */
  private boolean          debug2                    = false;

  /**
   * Log file path from -l. When it is null, setupLogging returns at once, the logger stays null
   * and messages go to standard output.
   */
  private String           logFile                   = null;

  /**
   * Lower-case type name from -t, used by createConnection to pick the URL form and driver. The
   * 10g server, port, instance, user and password below come from the matching flags and are only
   * read when main builds the connections.
   */
  private String           dbType_10g                = null;
  private String           dbServer_10g              = null;
  private String           dbPort_10g                = null;
  private String           dbInstance_10g            = null;
  private String           dbUsername_10g            = null;
  private String           dbPassword_10g            = null;
  /**
   * Catalog and table owner are filled by getMetaData from the open 10g connection, not from
   * flags, and feed the table lookup in isTableExist.
   */
  private String           dbCatalog_10g             = null;
  private String           dbTableOwner_10g          = null;

  /**
   * 11g connection settings. createConnections copies type, server, port and instance from the 10g
   * values when their flags were not given, while user and password must come from -u11 and -pw11.
   */
  private String           dbType_11g                = null;
  private String           dbServer_11g              = null;
  private String           dbPort_11g                = null;
  private String           dbInstance_11g            = null;
  private String           dbUsername_11g            = null;
  private String           dbPassword_11g            = null;
  /**
   * Catalog and owner of the 11g schema, filled by getMetaData for isTableExist.
   */
  private String           dbCatalog_11g             = null;
  private String           dbTableOwner_11g          = null;

  /**
   * Size of the column arrays in copyTable. A table with more than 50 columns would overflow them
   * with an ArrayIndexOutOfBoundsException.
   */
  private static int MAX_COLUMN_COUNT = 50;
  /**
   * main exits with SUCCESS_CODE only after printing usage, and with FAILURE_CODE on any error.
   * execute returns SUCCESS_CODE or FAILURE_CODE.
   */
  private static int SUCCESS_CODE = 0;
  private static int ALREADY_UPGRADED_CODE = 1;
  private static int FAILURE_CODE = 13;

  /**
   * Scheduler tables that must exist in the 10g schema before anything is migrated.
   * preCheck_internal reports the first missing one.
   */
  private static final String[] tableNames_10g =
  {
    "XMLP_SCHED_JOB",
    "XMLP_SCHED_SUBSCRIPTION",
    "XMLP_SCHED_OUTPUT",
    "SEQUENCE"
  };

  /**
   * Scheduler tables that must exist in the 11g schema. deleteFrom11gTables empties them in this
   * order before each migration, so a rerun does not duplicate rows.
   */
  private static final String[] tableNames_11g =
  {
    "XMLP_SCHED_JOB",
    "XMLP_SCHED_DATA",
    "XMLP_SCHED_DELIVERY",
    "XMLP_SCHED_OUTPUT",
    "SEQUENCE"
  };

  /**
   * Quartz tables checked in both schemas. deleteFrom11gTables empties them from the last entry to
   * the first. migrateQuartzTables rebuilds QRTZ_JOB_DETAILS first and copies the rest in this
   * order, so QRTZ_JOB_DETAILS and QRTZ_TRIGGERS are filled before the tables listed after them.
   */
  private static final String[] tableNames_quartz = 
  {
    "QRTZ_JOB_DETAILS",
    "QRTZ_TRIGGERS",
    "QRTZ_BLOB_TRIGGERS",
    "QRTZ_CALENDARS",
    "QRTZ_CRON_TRIGGERS",
    "QRTZ_FIRED_TRIGGERS",
    "QRTZ_JOB_LISTENERS",
    "QRTZ_LOCKS",
    "QRTZ_PAUSED_TRIGGER_GRPS",
    "QRTZ_SCHEDULER_STATE",
    "QRTZ_SIMPLE_TRIGGERS",
    "QRTZ_TRIGGER_LISTENERS"
  };

  /**
   * Type codes derived in getDatabaseType from the product name reported by JDBC metadata. 0 means
   * the name matched none of them.
   */
  private static final int DB_ORACLE    = 1;
  private static final int DB_DB2       = 2;
  private static final int DB_SQLSERVER = 3;
  private static final int DB_SYBASE    = 4;
  private static final int DB_MYSQL     = 5;

  /**
   * Values accepted by -t and -t11 after lower-casing. Any other value stops processParameters
   * with an error.
   */
  private static final String dbNames[] =
  {
    "oracle",
    "sqlserver",
    "mssql",
    "db2",
    "sybase",
    "mysql"
  };

  /**
   * Type codes for each side, 0 until getMetaData sets them. On a DB2 side, BLOB columns are read
   * as byte arrays and written through setObject with Types.BLOB. Other types use Blob objects,
   * setBlob and setBytes.
   */
  private int nDBType_10g                = 0;
  private int nDBType_11g                = 0;

  /**
   * All reads come from c10g and all writes go to c11g, whose transaction execute_internal commits
   * or rolls back as a whole. closeConnections closes both, including connections handed in by a
   * caller.
   */
  private Connection c10g                = null;
  private Connection c11g                = null;
  /**
   * Cached by getMetaData. A non-null value also marks that catalog, owner and type have been read
   * for that side.
   */
  private DatabaseMetaData metaData_10g  = null;
  private DatabaseMetaData metaData_11g  = null;

  /**
   * Either the caller's logger or the one setupLogging creates. When it is null, outputMessage
   * writes to standard output and outputTrace stays silent unless debug is on.
   */
  private Logger logger                  = null;

  static final String DELIVERY_PROPERTIES = "dprops";

  /**
   * createJobDeliveryParameters reads DELIVERY_METHOD with an index appended, such as "d_method0",
   * and tests the value against the DELIVERY_METHOD_* prefixes below.
   */
  static final String DELIVERY_METHOD = "d_method";
  static final String DELIVERY_METHOD_AREA = "d_method_area";

  static final String DELIVERY_DESTINATION = "d_dest";

  /**
   * Matched with startsWith against a d_method value. Email, printer, fax, FTP and WebDAV get
   * converted channels, and any other value, such as the none or local methods, is passed over.
   */
  static final String DELIVERY_METHOD_EMAIL = "d_email";
  static final String DELIVERY_METHOD_FAX = "d_fax";
  static final String DELIVERY_METHOD_WEBDAV = "d_webdav";
  static final String DELIVERY_METHOD_PRINTER = "d_printer";
  static final String DELIVERY_METHOD_FTP = "d_ftp";
  static final String DELIVERY_METHOD_NONE = "d_none";
  static final String DELIVERY_METHOD_LOCAL = "d_local";
  static final String DELIVERY_CONFIG_FILE = "d_cfg_file";
  static final String DELIVERY_ADD = "d_add";
  static final String DELIVERY_DELETE = "d_delete";
  static final String DELIVERY_HEADER = "d_header";
  static final String DELIVERY_ADD_BUTTON = "d_add_button";

  static final String BURSTING_NOTE = "bnote";

  // for local content
  static final String DELIVERY_LOCAL_DIRECTORY = "d_local_dir";
  static final String DELIVERY_LOCAL_FILE_NAME = "d_local_file_name";

  // for Email Content
  static final String DELIVERY_FROM = "d_from";
  static final String DELIVERY_TO = "d_to";
  static final String DELIVERY_CC = "d_cc";
  static final String DELIVERY_BCC = "d_bcc";
  static final String DELIVERY_REPLY_TO = "d_replyto";
  static final String DELIVERY_SUBJECT = "d_subject";
  static final String DELIVERY_BODY = "d_body";

  // for FAX Content
  static final String DELIVERY_SERVER = "d_server";
  static final String DELIVERY_NUMBER = "d_number";
  static final String DELIVERY_NUMBER_OF_COPY = "d_copy";

  static final String DELIVERY_SIDE = "d_side";
  static final String DELIVERY_SIDE_SINGLE_SIDED = "d_single_sided";
  static final String DELIVERY_SIDE_DOUBLE_SIDED_LONG_EDGE = "d_double_sided_l";
  static final String DELIVERY_SIDE_DOUBLE_SIDED_SHORT_EDGE ="d_double_sided_s";

  static final String DELIVERY_TRAY = "d_tray";
  static final String DELIVERY_TRAY_DEFAULT = "default";
  static final String DELIVERY_TRAY_1 = "t1";
  static final String DELIVERY_TRAY_2 = "t2";
  static final String DELIVERY_TRAY_3 = "t3";

  static final String DELIVERY_PRINT_RANGES = "d_pranges";
  static final String DELIVERY_USE_UTF8 = "d_use_utf8";
  static final String DELIVERY_SFTP_OPTION = "sftp";

  // for FTP and WebDAV Content
  static final String DELIVERY_PRINTER_ATTRS = "pattr";
  static final String DELIVERY_AUTHTYPE = "d_auth";
  static final String DELIVERY_AUTHTYPE_BASIC = "basic";
  static final String DELIVERY_AUTHTYPE_DIGEST = "digest";

  static final String DELIVERY_USER_NAME = "d_username";
  static final String DELIVERY_PASSWORD = "d_password";

  static final String DELIVERY_REMOTE_DIRECTORY = "d_remote_dir";
  static final String DELIVERY_REMOTE_FILE_NAME = "d_remote_file";

  // For printer delivery
  static final String DELIVERY_PRINTER_GROUP_NAME = "d_p_gname";
  static final String DELIVERY_PRINTER_NAME = "d_p_name";
  static final String DELIVERY_PRINTER_NAME_DIRECT = "direct";

  /**
   * ID counters shared by every migration step. querySequenceNumbers and getMaxSequenceNumbers
   * seed the job and output counters from the 10g data, and each new data, instance, output and
   * delivery row takes the next value. migrateSequenceTable then stores rounded-up values in the
   * 11g SEQUENCE table.
   */
  private long dataIDSeqNo = 0;
  private long outputIDSeqNo = 0;
  private long jobIDSeqNo = 0;
  private long deliveryIDSeqNo = 0;

/* 10g SQL statements */
static final String SQL_SELECT_10G_OUTPUT_TABLE =
  "select DELETED,LAST_UPDATED,CREATED,JOB_ID,OUTPUT_ID,STATUS,STATUS_DETAIL," +
  "MESSAGE,DOCUMENT_DATA_AVAILABLE,DOCUMENT_DATA_COMPRESSED,DOCUMENT_DATA_CONTENT_TYPE," +
  "DOCUMENT_DATA,XML_DATA_AVAILABLE,XML_DATA_COMPRESSED,XML_DATA_CONTENT_TYPE," +
  "XML_DATA from XMLP_SCHED_OUTPUT order by JOB_ID, OUTPUT_ID";

/* 11g SQL statements */
static final String SQL_INSERT_11G_JOB_TABLE =
  "insert into XMLP_SCHED_JOB (" +
  "JOB_ID,JOB_TYPE,DELETED,STATUS,INSTANCE_ID,LAST_UPDATED,CREATED,XSCHURL," +
  "DELIVERY_DESCRIPTION,SCHEDULE_DESCRIPTION,END_DATE,START_DATE," +
  "BURSTING,SHARED_OPTION,RUN_TYPE,USER_DESCRIPTION,USER_JOB_NAME,ISSUER," +
  "OWNER,REPORT_URL,JOB_GROUP,XML_DATA_AVAILABLE,XML_DATA_COMPRESSED,XML_DATA_CONTENT_TYPE," +
  "STORAGE_TYPE,DATA_LOCATOR," +
  "BURSTING_PARAMETERS,DELIVERY_PARAMETERS,SCHEDULE_PARAMETERS," +
  "REPORT_PARAMETERS,NOTIFICATION_PARAMETERS) " +
  "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

/**
 * Creates a job-instance row by copying descriptive columns from an existing XMLP_SCHED_JOB row
 * with insert-select. Markers 1 to 15 are JOB_ID, DELETED, STATUS, INSTANCE_ID, LAST_UPDATED,
 * PARENT_JOB_ID, XML_DATA_AVAILABLE, XML_DATA_COMPRESSED, XML_DATA_CONTENT_TYPE, STORAGE_TYPE,
 * DATA_LOCATOR, JOB_TYPE, CREATED, END_DATE and START_DATE. Marker 16 names the source row, which
 * must already be in the 11g table within the same transaction.
 */
static final String SQL_INSERT_JOB_INSTANCE =
  "insert into XMLP_SCHED_JOB (" +
  "JOB_ID,DELETED,STATUS,INSTANCE_ID,LAST_UPDATED,REPORT_PARAMETERS,XSCHURL," +
  "BURSTING,SHARED_OPTION,USER_DESCRIPTION,USER_JOB_NAME,ISSUER," +
  "OWNER,REPORT_URL,JOB_GROUP,PARENT_JOB_ID,XML_DATA_AVAILABLE,XML_DATA_COMPRESSED,XML_DATA_CONTENT_TYPE," +
  "STORAGE_TYPE,DATA_LOCATOR,JOB_TYPE,CREATED,END_DATE,START_DATE) " +
  " select " +
  "?,?,?,?,?,REPORT_PARAMETERS,XSCHURL," +
  "BURSTING,SHARED_OPTION,USER_DESCRIPTION,USER_JOB_NAME,ISSUER," +
  "OWNER,REPORT_URL,JOB_GROUP,?,?,?,?,?,?,?,?,?,? from XMLP_SCHED_JOB where JOB_ID = ?";

/**
 * Same statement with every marker cast to a column type, used when the 11g side is DB2. Each
 * marker in the select list thus carries an explicit type, and the marker positions match
 * SQL_INSERT_JOB_INSTANCE.
 */
static final String DB2_SQL_INSERT_JOB_INSTANCE =
  "insert into XMLP_SCHED_JOB (" +
  "JOB_ID,DELETED,STATUS,INSTANCE_ID,LAST_UPDATED,REPORT_PARAMETERS,XSCHURL," +
  "BURSTING,SHARED_OPTION,USER_DESCRIPTION,USER_JOB_NAME,ISSUER," +
  "OWNER,REPORT_URL,JOB_GROUP,PARENT_JOB_ID,XML_DATA_AVAILABLE,XML_DATA_COMPRESSED,XML_DATA_CONTENT_TYPE," +
  "STORAGE_TYPE,DATA_LOCATOR,JOB_TYPE,CREATED,END_DATE,START_DATE) " +
  "select " +
  "cast(? as BIGINT),cast(? as CHAR(1)),cast(? as CHAR(1)),cast(? as BIGINT),cast(? as TIMESTAMP),REPORT_PARAMETERS,XSCHURL," +
  "BURSTING,SHARED_OPTION,USER_DESCRIPTION,USER_JOB_NAME,ISSUER," +
  "OWNER,REPORT_URL,JOB_GROUP,cast(? as BIGINT),cast(? as CHAR(1)),cast(? as CHAR(1)),cast(? as VARCHAR(100)),cast(? as VARCHAR(100)),cast(? as VARCHAR(1000)),cast(? as CHAR(1)),cast(? as TIMESTAMP),cast(? as TIMESTAMP),cast(? as TIMESTAMP) from XMLP_SCHED_JOB where JOB_ID = cast(? as BIGINT)";

/**
 * Each payload is stored as one row with NEXT_DATA_ID NULL. insertDataTable sets both DATA_SIZE
 * and CHUNK_SIZE to the full length.
 */
static final String SQL_INSERT_DATA_TABLE =
  "insert into XMLP_SCHED_DATA " +
  "(DATA_ID, NEXT_DATA_ID, LAST_UPDATED, CREATED, DATA_SIZE, CHUNK_SIZE, DATA) " +
  "VALUES (?, NULL, ?, ?, ?, ?, ?)";

/**
 * DELIVERY_PARAMETERS receives a stored property list built per delivery from the output
 * parameters plus channel keys.
 */
static final String SQL_INSERT_DELIVERY_TABLE =
  "insert into XMLP_SCHED_DELIVERY (DELIVERY_ID, OUTPUT_ID, LAST_UPDATED, CREATED, STATUS, DELIVERY_PARAMETERS) " +
  "values (?, ?, ?, ?, ?, ?)";

/**
 * Twelve markers: OUTPUT_ID, DELETED, LAST_UPDATED, CREATED, DOCUMENT_DATA_AVAILABLE,
 * DOCUMENT_DATA_COMPRESSED, DOCUMENT_DATA_CONTENT_TYPE, STATUS, JOB_ID, STORAGE_TYPE,
 * DOCUMENT_LOCATOR and OUTPUT_PARAMETERS. The other four columns are written as NULL.
 */
static final String SQL_INSERT_OUTPUT_TABLE =
  "insert into XMLP_SCHED_OUTPUT " +
  "(OUTPUT_ID, DELETED, LAST_UPDATED, CREATED," +
  "DOCUMENT_DATA_AVAILABLE, DOCUMENT_DATA_COMPRESSED, DOCUMENT_DATA_CONTENT_TYPE," +
  "STATUS, STATUS_DETAIL, JOB_ID, PARENT_OUTPUT_ID," +
  "JOB_NAME, OUTPUT_NAME, STORAGE_TYPE, DOCUMENT_LOCATOR, OUTPUT_PARAMETERS) " +
  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, NULL, ?, NULL, NULL, NULL, ?, ?, ?)";

/**
 * Written once per counter by migrateSequenceTable. The 11g SEQUENCE table was emptied first, so
 * no row exists yet for any name.
 */
static final String SQL_INSERT_SEQUENCE_TABLE =
  "insert into SEQUENCE (SEQ_NAME, SEQ_COUNT) values (?, ?)";

/**
 * JOB_DATA receives a Java-serialized JobDataMap. The other columns are copied from the 10g row,
 * except JOB_CLASS_NAME.
 */
static final String SQL_INSERT_QRTZ_JOB_DETAILS =
  "insert into QRTZ_JOB_DETAILS "
  + "(JOB_NAME, JOB_GROUP, DESCRIPTION,"
  + "JOB_CLASS_NAME, IS_DURABLE, IS_VOLATILE, IS_STATEFUL,"
  + "REQUESTS_RECOVERY, JOB_DATA) values (?,?,?,?,?,?,?,?,?)";

// private default constructor.
private UpgradeSchedSchemaTo11g()
{
}

/**
 * Opens both connections from a type, user, password and full connect string per side. It passes
 * null server, port and instance, so createConnection appends the connect string as it is. A
 * failure on either side is logged with the user and connect string when a logger is present, and
 * is rethrown. If the 11g side fails, the 10g connection already opened stays in c10g for
 * closeConnections.
 */
public UpgradeSchedSchemaTo11g(String dbType10g,
                               String user10g,
                               String password10g,
                               String connectString10g,
                               String dbType11g,
                               String user11g,
                               String password11g,
                               String connectString11g,
                               Logger log_in,
                               boolean debugOn,
                               UpgradeProgress progress_in)
  throws Exception

{
  this.logger = log_in;
  this.debug = debugOn;
  this.upgradeProgress = progress_in;

  calledFromUpgradeUtility = true;

  try
  {
    c10g = createConnection(dbType10g,
                            null,
                            null,
                            null,
                            user10g,
                            password10g,
                            connectString10g);
  }
  catch(Exception e)
  {
    if (logger != null)
      logger.log(ODLLevel.ERROR, "BIPUBLISHER_CREATE_CONN_FAILED", new Object[]{user10g, connectString10g});

    throw e;
  }

  try
  {
    c11g = createConnection(dbType11g,
                            null,
                            null,
                            null,
                            user11g,
                            password11g,
                            connectString11g);
  }
  catch(Exception e)
  {
    if (logger != null)
      logger.log(ODLLevel.ERROR, "BIPUBLISHER_CREATE_CONN_FAILED", new Object[]{user11g, connectString11g});

    throw e;
  }
}

/**
 * Uses connections opened by the caller, which closeConnections closes like its own. No debug flag
 * or progress sink is set.
 */
public UpgradeSchedSchemaTo11g(Connection conn1_in, Connection conn2_in,
                               Logger log_in)
{
  this.c10g = conn1_in;
  this.c11g = conn2_in;
  this.logger = log_in;

  calledFromUpgradeUtility = true;
}

/**
 * Same as above, plus the debug flag and a progress sink. With a null sink no progress is
 * reported.
 */
public UpgradeSchedSchemaTo11g(Connection conn1_in,
                               Connection conn2_in,
                               Logger log_in,
                               boolean debug_in,
                               UpgradeProgress progress_in)
{
  this.c10g = conn1_in;
  this.c11g = conn2_in;
  this.logger = log_in;
  this.debug = debug_in;
  this.upgradeProgress = progress_in;

  calledFromUpgradeUtility = true;
}


/**
 * Main method
 *
 * @param args Command line arguments (can be empty)
 *
 */
public static void main ( String[] args )
{
  // Parameter parsing, logging setup, connection setup and metadata loading must happen in this
  // order, because each step reads fields the previous one set. The precheck runs before any 11g
  // row is touched.
  UpgradeSchedSchemaTo11g sched = new UpgradeSchedSchemaTo11g();
  try
  {
    sched.processParameters(args);
    sched.setupLogging();
    sched.outputMessage("Begin scheduler migration from 10g to 11g...", Level.INFO);
    sched.createConnections();
    sched.getMetaData();
    
    if (sched.preCheck_internal() == true)
    {
      sched.execute_internal();
    }
    else
    {
      sched.outputMessage("Error: An error occured during the migration.", Level.SEVERE);
      // System.exit does not return, so the finally block below is not reached on this path, nor
      // on the failure paths of the catch blocks.
      System.exit(FAILURE_CODE);
    }

    sched.outputMessage("Scheduler migration from 10g to 11g was successful...", Level.INFO);
  }
  catch(SQLException e)
  {
    // The stack trace goes to the logger when setupLogging created one, otherwise to standard
    // output.
    sched.outputMessage(sched.StackTraceToString(e), Level.SEVERE);
    sched.outputMessage("Error: A SQL error occured during the migration.", Level.SEVERE);
    System.exit(FAILURE_CODE);
  }
  catch(Exception e)
  {
    sched.outputMessage(sched.StackTraceToString(e), Level.SEVERE);
    sched.outputMessage("Error: An error occured during the migration.", Level.SEVERE);
    System.exit(FAILURE_CODE);
  }
  finally
  {
    sched.closeConnections();
  }
}


/**
 * Opens both connections from the parsed flags unless c10g is already set. Null 11g type, server,
 * port and instance take the 10g values, so a single-database setup needs only -u11 and -pw11 for
 * the second schema.
 */
private void createConnections()
  throws Exception
{
  if (c10g == null)
  {
    c10g = createConnection(dbType_10g,
                            dbServer_10g,
                            dbPort_10g,
                            dbInstance_10g,
                            dbUsername_10g,
                            dbPassword_10g,
                            null);

    // Set 11g params to defaults from 10g (if the defaults were not overridden w/ cmdline params)
    if (dbType_11g == null)     dbType_11g = dbType_10g;
    if (dbServer_11g == null)   dbServer_11g = dbServer_10g;
    if (dbPort_11g == null)     dbPort_11g = dbPort_10g;
    if (dbInstance_11g == null) dbInstance_11g = dbInstance_10g;

    c11g = createConnection(dbType_11g,
                            dbServer_11g,
                            dbPort_11g,
                            dbInstance_11g,
                            dbUsername_11g,
                            dbPassword_11g,
                            null);
  }
}

private Connection createConnection( String type,
                                     String server,
                                     String port,
                                     String instanceOrDatabase,
                                     String user,
                                     String password,
                                     String dbConnectionString)
  throws Exception
{
  // type must be non-null, or this line throws NullPointerException.
  String lcType = type.toLowerCase();
  String dbDriverClass = null;
  Connection conn = null;

  StringBuffer dbConnectionURL = new StringBuffer();

  if ("oracle".equals(lcType))
  {
    if (port == null)
      port = "1521";

    dbConnectionURL.append("jdbc:oracle:thin:@");

    if (dbConnectionString == null)
    {
      dbConnectionURL.append(server);
      dbConnectionURL.append( ":");
      dbConnectionURL.append(port);
      dbConnectionURL.append(":");
      dbConnectionURL.append(instanceOrDatabase);
    }
    else
    {
      dbConnectionURL.append(dbConnectionString);
    }

    dbDriverClass = "oracle.jdbc.OracleDriver";
  }
  else if ("sqlserver".equals(lcType) || "mssql".equals(lcType) || lcType.contains("microsoft"))
  {
    if (port == null)
      port = "1433";

    dbConnectionURL.append("jdbc:weblogic:sqlserver:");

    if (dbConnectionString == null)
    {
      dbConnectionURL.append("//");
      dbConnectionURL.append(server);
      dbConnectionURL.append(":");
      dbConnectionURL.append(port);
      dbConnectionURL.append(";DatabaseName=");
      dbConnectionURL.append(instanceOrDatabase);
    }
    else
    {
      dbConnectionURL.append(dbConnectionString);
    }
    dbDriverClass = "weblogic.jdbc.sqlserver.SQLServerDriver";
  }
  else if (lcType.contains("db2"))
  {
    if (port == null)
      port = "50000";

    dbConnectionURL.append("jdbc:weblogic:db2:");

    if (dbConnectionString == null)
    {
      dbConnectionURL.append("//");
      dbConnectionURL.append(server);
      dbConnectionURL.append(":");
      dbConnectionURL.append(port);
      dbConnectionURL.append(";DatabaseName=");
      dbConnectionURL.append(instanceOrDatabase);
    }
    else
    {
      dbConnectionURL.append(dbConnectionString);
    }

    dbDriverClass = "weblogic.jdbc.db2.DB2Driver";
  }
  else if (lcType.contains("sybase"))
  {
    if (port == null)
      port = "5000";

    dbConnectionURL.append("jdbc:weblogic:sybase:");

    if (dbConnectionString == null)
    {
      dbConnectionURL.append("//");
      dbConnectionURL.append(server);
      dbConnectionURL.append(":");
      dbConnectionURL.append(port);
      dbConnectionURL.append(";DatabaseName=");
      dbConnectionURL.append(instanceOrDatabase);
    }
    else
    {
      dbConnectionURL.append(dbConnectionString);
    }
    dbDriverClass = "weblogic.jdbc.sybase.SybaseDriver";
  }
  else
  {
    // Fallback for every unmatched type name, including "mysql". The URL separates port and
    // database with a slash, e.g. //S:3306/I.
    if (port == null)
      port = "3306";

    dbConnectionURL.append("jdbc:mysql:");

    if (dbConnectionString == null)
    {
      dbConnectionURL.append("//");
      dbConnectionURL.append(server);
      dbConnectionURL.append(":");
      dbConnectionURL.append(port);
      dbConnectionURL.append( "/" );
      dbConnectionURL.append(instanceOrDatabase);
    }
    else
    {
      dbConnectionURL.append(dbConnectionString);
    }
    dbDriverClass = "com.mysql.jdbc.Driver";
  }


  // Every branch above sets dbDriverClass. The driver is instantiated reflectively and registered
  // before the connection is requested.
  if (dbDriverClass != null)
  {
    DriverManager.registerDriver((Driver)Class.forName(dbDriverClass).newInstance());
    conn = DriverManager.getConnection( dbConnectionURL.toString(), user, password);
  }

  return conn;
}

/**
 * Closes whichever connections are set, including ones passed to a constructor. Both closes share
 * one try block, so an SQLException from the first skips the second, and errors are not reported.
 */
public void closeConnections ()
{
  try
  {
    if (c10g != null)
    {
      c10g.close();
    }

    if (c11g != null)
    {
      c11g.close();
    }
  }
  catch (SQLException sqlEx)
  {
    // Ignore Errors
  }
}

/**
 * Fills metadata, catalog, owner and type code once per side. Later calls find metaData_* set and
 * return without queries, so the precheck and execute_internal can both call it. The owner is the
 * connection's user name as reported by the driver, which isTableExist uses as the schema pattern.
 */
private void getMetaData()
  throws SQLException
{
  String productName = null;

  if (metaData_10g == null)
  {
    metaData_10g = c10g.getMetaData();
    dbTableOwner_10g = metaData_10g.getUserName();
    dbCatalog_10g = c10g.getCatalog();

    // Derived only while still 0, so the code is computed once per side.
    if (nDBType_10g == 0)
    {
      productName = metaData_10g.getDatabaseProductName();
      nDBType_10g = getDatabaseType(productName);
    }

    if (debug)
    {
      outputMessage("10g productName: " + productName, Level.FINE);
      outputMessage("10g Catalog: " + dbCatalog_10g, Level.FINE);
      outputMessage("10g Table Owner: " + dbTableOwner_10g, Level.FINE);
    }
  }

  if (metaData_11g == null)
  {
    metaData_11g = c11g.getMetaData();
    dbTableOwner_11g = metaData_11g.getUserName();
    dbCatalog_11g = c11g.getCatalog();

    if (nDBType_11g == 0)
    {
      productName = metaData_11g.getDatabaseProductName();
      nDBType_11g = getDatabaseType(productName);
    }

    if (debug)
    {
      outputMessage("11g productName: " + productName, Level.FINE);
      outputMessage("11g Catalog: " + dbCatalog_11g, Level.FINE);
      outputMessage("11g Table Owner: " + dbTableOwner_11g, Level.FINE);
    }
  }
}

/**
 * Matches the lower-cased product name in a fixed order: anything containing "oracle", exactly
 * "microsoft sql server", anything containing "db2", exactly "sql server" (mapped to the Sybase
 * code), then anything containing "mysql" or "sun". Example: "Microsoft SQL Server" gives
 * DB_SQLSERVER, while "SQL Server" gives DB_SYBASE. Any other name returns 0, and then no
 * DB2-specific branch is taken.
 */
private int getDatabaseType(String productName)
{
  int dbType = 0;
  String lcProductName = productName.toLowerCase();

  if (lcProductName.contains("oracle"))
    dbType = DB_ORACLE;
  else if (lcProductName.equals("microsoft sql server"))
    dbType = DB_SQLSERVER;
  else if (lcProductName.contains("db2"))
    dbType = DB_DB2;
  else if (lcProductName.equals("sql server"))
    dbType = DB_SYBASE;
  else if (lcProductName.contains("mysql") || lcProductName.contains("sun"))
    dbType = DB_MYSQL;

  return dbType;
}

/**
 * Entry point for the upgrade utility. It runs the precheck and, if that passes, the whole
 * migration in one 11g transaction. A failed precheck returns FAILURE_CODE. SQL and I/O errors are
 * logged as stack trace, message and key, and also become FAILURE_CODE. XML parser and transformer
 * errors propagate to the caller. The catch blocks call logger directly, so a logger must be set.
 */
public int execute()
  throws ParserConfigurationException,
         TransformerException
{
  int status = SUCCESS_CODE;

  try
  {
    if (preCheck_internal() == true)
    {
      execute_internal();
    }
    else
    {
      status = FAILURE_CODE;
    }
  }
  catch(SQLException e)
  {
    logger.log(ODLLevel.ERROR, StackTraceToString(e));
    logger.log(ODLLevel.ERROR, e.getMessage());
    logger.log(ODLLevel.ERROR, "BIPUBLISHER_SQL_ERROR");

    status = FAILURE_CODE;
  }
  catch(IOException e)
  {
    logger.log(ODLLevel.ERROR, StackTraceToString(e));
    logger.log(ODLLevel.ERROR, e.getMessage());
    logger.log(ODLLevel.ERROR, "BIPUBLISHER_IO_ERROR");

    status = FAILURE_CODE;
  }

  return status;
}

private void execute_internal()
  throws SQLException,
         IOException,
         ParserConfigurationException,
         TransformerException
{
  // Set autocommit to FALSE for 11g schema
  c11g.setAutoCommit(false);

  // retrieve the metadata information for both the 10g and 11g schemas.
  getMetaData();

  // Autocommit was turned off before the deletes, so this rollback also restores the rows deleted
  // from the 11g tables. Any exception triggers it, and that exception is rethrown.
  try
  {
    // Before we upgrade the tables, delete everything that is currently there
    // so if we have to run this script more than once, the data doesn't get
    // added more than once.
    deleteFrom11gTables();

    // Get the max values for the sequence numbers that we are currently pointing at
    // in the SEQUENCE table.
    getMaxSequenceNumbers();

    // Must follow getMaxSequenceNumbers, since every row it creates takes IDs from the counters
    // seeded there.
    migrate10gTables();
  }
  catch(Exception e)
  {
    // Rollback whatever has been migrated so far
    c11g.rollback();

    // The rethrow keeps the exception's original type, which the method's throws clause covers.
    throw e;
  }

  // Commit the migration.
  c11g.commit();
}

/**
 * Lists the scheduler and Quartz tables missing from the 10g schema, in array order. It returns
 * null rather than an empty vector when all exist, which is what preCheck_internal tests.
 */
private Vector<String> getNonexistent10gTables()
  throws SQLException
{
  Vector<String> listOfTables = new Vector<String>();
  getMetaData();

  int nCount = tableNames_10g.length;
  for(int i=0; i<nCount; i++)
  {
    if (isTableExist(c10g, metaData_10g, tableNames_10g[i]) == false)
      listOfTables.add(tableNames_10g[i]);
  }

  nCount = tableNames_quartz.length;
  for(int i=0; i<nCount; i++)
  {
    if (isTableExist(c10g, metaData_10g, tableNames_quartz[i]) == false)
      listOfTables.add(tableNames_quartz[i]);
  }

  if (listOfTables.size() > 0)
    return listOfTables;

  return null;
}

/**
 * Same check against the 11g connection and the 11g table list. Null means nothing is missing.
 */
private Vector<String> getNonexistent11gTables()
  throws SQLException
{
  Vector<String> listOfTables = new Vector<String>();
  getMetaData();

  int nCount = tableNames_11g.length;
  for(int i=0; i<nCount; i++)
  {
    if (isTableExist(c11g, metaData_11g, tableNames_11g[i]) == false)
      listOfTables.add(tableNames_11g[i]);
  }

  nCount = tableNames_quartz.length;
  for(int i=0; i<nCount; i++)
  {
    if (isTableExist(c11g, metaData_11g, tableNames_quartz[i]) == false)
      listOfTables.add(tableNames_quartz[i]);
  }

  if (listOfTables.size() > 0)
    return listOfTables;

  return null;
}

/**
 * A missing table gives false, as do SQL errors, which are logged when a logger is set on the
 * upgrade-utility path.
 */
public boolean preCheck()
{
  try
  {
    if (preCheck_internal() == false)
      return false;
  }
  catch (SQLException e)
  {
    if (calledFromUpgradeUtility && logger != null)
    {
      logger.log(ODLLevel.ERROR, StackTraceToString(e));
      logger.log(ODLLevel.ERROR, e.getMessage());
      logger.log(ODLLevel.ERROR, "BIPUBLISHER_SQL_ERROR");
    }
    return false;
  }

  return true;
}

/**
 * Checks the 10g schema first and stops at the first side with a missing table. Only the first
 * missing name is reported, as a logger key on the utility path or a plain message otherwise.
 * Example: if QRTZ_LOCKS is missing from both schemas, only the 10g message for it is produced and
 * the 11g side is not checked.
 */
private boolean preCheck_internal()
  throws SQLException
{
  Vector<String> listOfTables = getNonexistent10gTables();
  if (listOfTables != null)
  {
    if (calledFromUpgradeUtility && logger != null)
    {
      logger.log(ODLLevel.ERROR, "BIPUBLISHER_10G_TABLE_NOT_FOUND",
                 new Object[]{listOfTables.elementAt(0)});
    }
    else
    {
      outputMessage("Error: Table " + listOfTables.elementAt(0)
                               + " does not exist in 10g instance.", Level.SEVERE);
    }

    return false;
  }

  listOfTables = getNonexistent11gTables();
  if (listOfTables != null)
  {
    if (calledFromUpgradeUtility && logger != null)
    {
      logger.log(ODLLevel.ERROR, "BIPUBLISHER_11G_TABLE_NOT_FOUND",
                 new Object[]{listOfTables.elementAt(0)});
    }
    else
    {
      outputMessage("Error: Table " + listOfTables.elementAt(0)
                      + " does not exist in 11g instance.", Level.SEVERE);
    }

    return false;
  }

  return true;
}

/**
 * Asks JDBC metadata for a table by name, choosing catalog and owner by comparing the connection
 * reference with c10g. The override below reads the 10g type code for either connection. A SQL
 * Server type drops the owner, and a DB2 type drops both catalog and owner, so the name alone is
 * matched.
 */
private boolean isTableExist(Connection conn, DatabaseMetaData meta, String tblName)
  throws SQLException
{
  boolean bExists = false;

  String catalog = null;
  String tblOwner = null;

  if (conn == c10g)
  {
    catalog = dbCatalog_10g;
    tblOwner = dbTableOwner_10g;
  }
  else
  {
    catalog = dbCatalog_11g;
    tblOwner = dbTableOwner_11g;
  }

  if (nDBType_10g == DB_SQLSERVER)      // Pass in null for table owner
  {
    tblOwner = null;
  }
  else if (nDBType_10g == DB_DB2)
  {
    catalog = null;
    tblOwner = null;
  }

  // Any returned row counts as a match; only existence is checked.
  ResultSet rs = meta.getTables(catalog, tblOwner, tblName, null);
  if (rs.next())
  {
    bExists = true;
  }
  rs.close();

  return bExists;
}

/**
 * Printed when main gets no arguments, after which processParameters exits with SUCCESS_CODE.
 */
private void showUsage()
{
    System.out.println("java UpgradeSchedSchemaTo11g\n"+
                     "     -t|dbtype <ORACLE|DB2|SQLSERVER|SYBASE|MYSQL>\n"+
                     "     -s|server <serverName_10g>\n"+
                     "     [-p|port  <port_10g>]\n"+
                     "     -d|database <sidOrDatabase_10g>\n"+
                     "     -u|username <username_10g> -pw|password <password_10g>\n"+
                     "     -t11|dbtype11 <ORACLE|DB2|SQLSERVER|SYBASE|MYSQL>\n"+
                     "     [-s11|server11 <serverName_11g>]\n"+
                     "     [-p11|port11  <port_11g>]\n"+
                     "     [-d11|database11 <sidOrDatabase_11g>]\n"+
                     "     -u11|username11 <username_11g> -pw11|password11 <password_11g>\n"+
                     "     [-l <logfile>]\n"+
                     "     [-debug <ON|OFF>]\n"+
                     "\n"+
                     "   where -s, -p, -d, -u, -pw correspond to 10g instance\n"+
                     "     and -s11, -p11, -d11, -u11, -pw11 correspond to 11g instance.\n"+
                     "\n"+
                     "   Note: If -t11, -s11, -p11, and/or -d11 are not specified, then -t, -s, -p and/or\n" +
                     "         -d are used for the 11g connection, correspondingly.\n"+
                     "\n"+
                     "   Example:\n"+
                     "\n"+
                     "     java UpgradeSchedSchemaTo11g -t oracle -s MYBOX -p 1521 -d ORASID10G\n" +
                     "                          -u SCHED10G -pw PASSWORD10G\n" +
                     "                          -u11 SCHED11G -pw11 PASSWORD11G");
}

/**
 * Reads flag/value pairs. Each argument must start with "-", the flag name is lower-cased without
 * the dash, and the next argument is its value, so the index advances by two per pair. Unknown
 * flags or a bad -t or -debug value throw. After the loop, the 10g type, server, database, user
 * and password plus the 11g user and password must all be present. Example: "-t ORACLE -u11 X"
 * sets dbType_10g to "oracle" and dbUsername_11g to "X", then fails the required-parameter check.
 */
private void processParameters(String[] args)
  throws
    Exception
{
  int nParms = args.length;
  String name = null;
  String value = null;

  // With no arguments the usage text is printed and the process exits, so nothing below runs.
  if (nParms == 0)
  {
    showUsage();
    System.exit(SUCCESS_CODE);
  }

  for (int i=0; i<nParms; i++)
  {
    if (args[i].startsWith("-") == false)
      throw new Exception("Error: Invalid command line flag (" + args[i] + ").");

    name = args[i].substring(1, args[i].length()).toLowerCase();

    // i now points at the value, so the for loop's increment moves on to the next flag.
    if (++i < args.length)
      value = args[i];

    // A type flag whose name contains "11" sets the 11g type. The value is lower-cased before it
    // is checked against dbNames and stored.
    if (name.equals("t") || name.equals("dbtype") || name.equals("t11") || name.equals("dbtype11"))
    {
      String dbType = value.toLowerCase();

      int nDatabases = dbNames.length;
      boolean bFound=false;
      for (int j=0; j<nDatabases; j++)
      {
        if (dbType.equals(dbNames[j]))
        {
          bFound = true;
          break;
        }
      }

      if (bFound == false)
        throw new Exception("Error: Unknown database type (" + args[i] + ").");

      if (name.contains("11"))
        dbType_11g = dbType;
      else
        dbType_10g = dbType;
    }
    else if (name.equals("s") || name.equals("server"))
    {
      dbServer_10g = value;
    }
    else if (name.equals("s11") || name.equals("server11"))
    {
      dbServer_11g = value;
    }
    else if (name.equals("p") || name.equals("port"))
    {
      dbPort_10g = value;
    }
    else if (name.equals("p11") || name.equals("port11"))
    {
      dbPort_11g = value;
    }
    else if (name.equals("d") || name.equals("database"))
    {
      dbInstance_10g = value;
    }
    else if (name.equals("d11") || name.equals("database11"))
    {
      dbInstance_11g = value;
    }
    else if (name.equals("u") || name.equals("username"))
    {
      dbUsername_10g = value;
    }
    else if (name.equals("u11") || name.equals("username11"))
    {
      dbUsername_11g = value;
    }
    else if (name.equals("pw") || name.equals("password"))
    {
      dbPassword_10g = value;
    }
    else if (name.equals("pw11") || name.equals("password11"))
    {
      dbPassword_11g = value;
    }
    else if (name.equals("l"))
    {
      logFile = value;
    }
    else if (name.equals("debug"))
    {
      // Accepts on/true and off/false in any case; anything else aborts parsing.
      String lc = value.toLowerCase();

      if (lc.equals("on") || lc.equals("true"))
        debug = true;
      else if (lc.equals("off") || lc.equals("false"))
        debug = false;
      else
        throw new Exception("Error: -debug flag requires value of ON or OFF");
    }
    // Undocumented feature
    else if (name.equals("debug2"))
    {
      String lc = value.toLowerCase();

      if (lc.equals("on") || lc.equals("true"))
        debug2 = true;
      else if (lc.equals("off") || lc.equals("false"))
        debug2 = false;
      else
        throw new Exception("Error: -debug2 flag requires value of ON or OFF");
    }
    else
    {
      // i was advanced to the value, so args[i-1] is the unrecognised flag itself.
      throw new Exception("Error: Unknown command line parameter: " + args[i-1]);
    }
  }

  // Server, port and database for 11g may be omitted, because createConnections copies them from
  // the 10g values.
  if ( dbType_10g == null || dbServer_10g == null || dbInstance_10g== null
       || dbUsername_10g == null || dbPassword_10g == null
       || dbUsername_11g == null || dbPassword_11g == null
     )
  {
    throw new Exception("Error: One or more required command line parameters are missing.");
  }
}

/**
 * Configures java.util.logging only when -l gave a file. The package-named logger gets a
 * FileHandler that overwrites the file, at level INFO, or ALL with debug. Every root handler gets
 * the shared formatter. Because this code only runs with a log file, root handlers are set to
 * SEVERE, so the console shows severe messages while the file receives the rest. If the root
 * logger has no handler, a console handler with the same settings is added. On failure the logger
 * is reset to null, so later messages go to standard output.
 */
private void setupLogging()
  throws Exception
{
  Level level = Level.INFO;

  if (this.logFile == null)
    return;

  // use the package name (or the class name) for the logger name
  String loggerName = null;
  Package pack = UpgradeSchedSchemaTo11g.class.getPackage();
  if (pack != null)
      loggerName = pack.getName();
  else
    loggerName = UpgradeSchedSchemaTo11g.class.getName();

  if (debug)
    level = Level.ALL;

  logger = Logger.getLogger(loggerName);

  try {
      Handler[] handlers;
      handlers = Logger.getLogger("").getHandlers();
      LoggingFormatter formatter = new LoggingFormatter();
      boolean bFoundConsoleHandler = false;

      int nHandlers = handlers.length;
      for (int idx=0; idx<nHandlers; idx++)
      {
        if (logFile != null)
          handlers[idx].setLevel(Level.SEVERE);
        else
          handlers[idx].setLevel(level);

        handlers[idx].setFormatter(formatter);

        // Set for any root handler, not only console ones, so a console handler is added only when
        // the root logger has no handlers at all.
        bFoundConsoleHandler = true;
      }

      if (bFoundConsoleHandler == false)
      {
        // Add console handler
        ConsoleHandler consoleHandler = new ConsoleHandler();
        if (logFile != null)
          consoleHandler.setLevel(Level.SEVERE);
        else
          consoleHandler.setLevel(level);

        consoleHandler.setFormatter(formatter);

        Logger.getLogger("").addHandler(consoleHandler);
      }

      // add the file handler
      FileHandler fh = new FileHandler(logFile, false);
      logger.addHandler(fh);
      logger.setLevel(level);
      fh.setFormatter(formatter);
  } catch(Exception e) {
      logger = null;
      throw e;
  }
}

/**
 * Empties every 11g scheduler table, then the Quartz tables from the end of the list to the start.
 * This runs inside the 11g transaction that execute_internal opened, so a later failure rolls the
 * deletes back. Rows in the 11g schema that were not copied from 10g are removed as well.
 */
private void deleteFrom11gTables()
  throws SQLException
{
  if (calledFromUpgradeUtility && logger != null)
  {
    logger.log(ODLLevel.NOTIFICATION, "BIPUBLISHER_DEL_FROM_11G_TABLES");
  }
  else
  {
    outputMessage("Deleting from 11g tables...", Level.INFO);
  }

  int nCount = tableNames_11g.length;
  for(int i=0; i<nCount; i++)
  {
    outputTrace("Deleting from table: " + tableNames_11g[i]);
    executeUpdate("delete from " + tableNames_11g[i]);
  }

  nCount = tableNames_quartz.length;
  for(int i=nCount-1; i>=0; i--)
  {
    outputTrace("Deleting from table: " + tableNames_quartz[i]);
    executeUpdate("delete from " + tableNames_quartz[i]);
  }
}

private void dropTable(String tblName)
{
  try
  {
    if (nDBType_10g == DB_ORACLE)
      executeUpdate("drop table " + tblName + " cascade constraints");
    else
      executeUpdate("drop table " + tblName);
  }
  catch(SQLException e)
  {
    // Ignore errors such as table not found
  }
}

/**
 * Runs the migration steps in a fixed order and splits the progress budget among them. Jobs come
 * first, because output migration reads each migrated job row and copies it into instance rows.
 * Sequences come after every ID has been assigned, and Quartz job details look up migrated jobs.
 * Example: with 20 remaining units, jobs report 20*25/100 = 5, outputs 20*70/100 = 14, the
 * sequence step 1, and the final top-up 0. With the floor of 4, the steps get 1, 2 and 1.
 */
private void migrate10gTables()
  throws SQLException,
         IOException,
         ParserConfigurationException,
         TransformerException
{
  if (upgradeProgress != null)
  {
    // The budget is what the sink still has left before this step, not its whole total.
    totalUpgradeCount = upgradeProgress.getTotalCount() - upgradeProgress.getCurrentCount();
  }

  // Always keep totalUpgradeCount at a minimum of 4
  if (totalUpgradeCount < 4)
    totalUpgradeCount = 4;

  outputTrace("totalUpgradeCount:" + totalUpgradeCount);

  migrateJobsTable(25);           // 25% of total upgrade count.
  migrateOutputTable(70);         // 70% of total upgrade count.
  migrateSequenceTable();

  if (upgradeProgress != null)
  {
    curUpgradeCount++;
    upgradeProgress.incCurrentCount(1);
  }

  migrateQuartzTables();

  if (upgradeProgress != null)
  {
    // Pays out any units the steps did not report, for example when a table had fewer rows than
    // its share of increments.
    int diff = totalUpgradeCount - curUpgradeCount;
    if (diff > 0)
      upgradeProgress.incCurrentCount(diff);
  }
}

/**
 * Copies each 10g XMLP_SCHED_JOB row into one 11g row of JOB_TYPE 'S', keeping its JOB_ID. The 10g
 * DELIVERY_PARAMETERS column feeds both new parameter columns: createNotificationParameters
 * rewrites it into NOTIFICATION_PARAMETERS, and createJobDeliveryParameters turns that rewritten
 * list into DELIVERY_PARAMETERS. REPORT_PARAMETERS becomes a JSON property, SCHEDULE_PARAMETERS
 * gains the cron expression, and BURSTING_PARAMETERS is copied unchanged. INSTANCE_ID is the job's
 * count of 10g outputs.
 */
private void migrateJobsTable(int upgradePercent)
  throws SQLException,
         IOException,
         ParserConfigurationException,
         TransformerException
{
  Timestamp last_updated = null;
  Timestamp created = null;
  Blob bursting_parameters = null;
  Blob report_parameters = null;
  Blob notification_parameters = null;
  byte[] byteBursting = null;
  byte[] byteDelivery = null;
  byte[] byteSchedule = null;
  byte[] byteReport = null;
  byte[] byteNotification = null;

  String xschurl = null;
  String delivery_description = null;
  String schedule_description = null;
  Timestamp end_date = null;
  Timestamp start_date = null;
  String bursting = null;
  String shared_option = null;
  String run_type = null;
  String user_description = null;
  String user_job_name = null;
  String issuer = null;
  String owner = null;
  String report_url = null;
  String job_group = null;
  long job_id = 0;
  // The 11g job row itself holds no XML data, so these five data columns are written as 'N' or
  // NULL. The instance rows made by migrateOutputTable carry the data.
  String xml_data_available = "N";
  String xml_data_compressed = null;
  String xml_data_content_type = null;
  String storage_type = null;
  String data_locator = null;

  InputStream isRptParms = null;
  InputStream isNotParms = null;

  int incrementsForThisMigrationStep = 0;
  int curIncrementsForThisMigrationStep = 0;

  int curUpgradeRecordCount = 0;
  long recordsPerStep = 0;
  outputTblMsg("XMLP_SCHED_JOB");

  PreparedStatement psJob11g = c11g.prepareStatement(SQL_INSERT_11G_JOB_TABLE);
  // Counts the 10g outputs of one job; prepared once and rerun for each job row.
  PreparedStatement psGetOutputCount = c10g.prepareStatement("select count(*) from XMLP_SCHED_OUTPUT where JOB_ID = ?");
  ResultSet rsGetOutputCount = null;

  if (upgradeProgress != null)
  {
    long nJobRecords;

    // First we need to get the total number of records in the
    // 10g XMLP_SCHED_JOB table.  This can change each time
    // this utility is run since the job tables are constantly
    // being updated.
    outputTrace("Select count of records from XMLP_SCHED_JOB table.");
    Statement st = c10g.createStatement();
    ResultSet rs = st.executeQuery("select count(*) from XMLP_SCHED_JOB");
    nJobRecords = 0;
    if (rs.next())
      nJobRecords = rs.getLong(1);
    rs.close();
    st.close();

    // Compare the total number of records to the number
    // of iterations this part of the migration will be repeated.
    incrementsForThisMigrationStep = totalUpgradeCount * upgradePercent / 100;
    // The increment count is at least 1, because totalUpgradeCount is at least 4 and 4*25/100 = 1.
    // Example: 100 job rows and a budget of 20 give 5 increments and one progress unit every 100/5
    // = 20 rows.
    recordsPerStep = nJobRecords / incrementsForThisMigrationStep;

    // Make sure a valid non-zero value gets set.
    if (recordsPerStep == 0)
      recordsPerStep = 1;
  }

  Statement st = c10g.createStatement();
  ResultSet rs = st.executeQuery("select * from XMLP_SCHED_JOB");
  while(rs.next())
  {  
    last_updated = rs.getTimestamp("LAST_UPDATED");
    created = rs.getTimestamp("CREATED");

    // Reset for each row, so a NULL column in this row does not reuse the previous row's stream.
    isRptParms = null;
    isNotParms = null;

    // Don't carry parameters over from the previous job
    byteDelivery = null;
    byteReport = null;
    byteNotification = null;

    // Read the BLOB columns (as byte arrays on DB2, as Blobs otherwise).
    if (nDBType_10g == DB_DB2)
    {
      byteBursting = rs.getBytes("BURSTING_PARAMETERS");
      byteDelivery = null;                                   // We don't migrate delivery parameters at this point
      byteSchedule = rs.getBytes("SCHEDULE_PARAMETERS");
      byteReport = rs.getBytes("REPORT_PARAMETERS");

      if (byteReport != null)
        isRptParms = new ByteArrayInputStream(byteReport);

      // The 10g DELIVERY_PARAMETERS column feeds the notification conversion; no separate 10g
      // notification column is read.
      byteNotification = rs.getBytes("DELIVERY_PARAMETERS");
      if (byteNotification != null)
        isNotParms = new ByteArrayInputStream(byteNotification);
    }
    else
    {
      bursting_parameters = rs.getBlob("BURSTING_PARAMETERS");
      byteSchedule = rs.getBytes("SCHEDULE_PARAMETERS");
      report_parameters = rs.getBlob("REPORT_PARAMETERS");

      if (report_parameters != null)
        isRptParms = report_parameters.getBinaryStream();

      notification_parameters = rs.getBlob("DELIVERY_PARAMETERS");
      if (notification_parameters != null)
        isNotParms = notification_parameters.getBinaryStream();
    }

    // The notification list is rewritten before the delivery parameters are built, because
    // createJobDeliveryParameters later reads this rewritten byte array, not the 10g column.
    if (isNotParms != null)
    {
      byteNotification = createNotificationParameters(isNotParms);
      isNotParms.close();
    }

    // createReportParameters returns null for an empty list, which leaves REPORT_PARAMETERS NULL
    // in 11g.
    if (isRptParms != null)
    {
      // Convert REPORT_PARAMETERS to Properties format
      byteReport = createReportParameters(isRptParms);
      isRptParms.close();
    }

    xschurl = rs.getString("XSCHURL");
    delivery_description = rs.getString("DELIVERY_DESCRIPTION");
    schedule_description = rs.getString("SCHEDULE_DESCRIPTION");
    end_date = rs.getTimestamp("END_DATE");
    start_date = rs.getTimestamp("START_DATE");
    bursting = rs.getString("BURSTING");
    shared_option = rs.getString("SHARED_OPTION");
    run_type = rs.getString("RUN_TYPE");
    user_description = rs.getString("USER_DESCRIPTION");
    user_job_name = rs.getString("USER_JOB_NAME");
    issuer = rs.getString("ISSUER");
    owner = rs.getString("OWNER");
    report_url = rs.getString("REPORT_URL");
    job_group = rs.getString("JOB_GROUP");
    job_id = rs.getLong("JOB_ID");

    // Store the cron expression from SCHEDULE_DESCRIPTION as the
    // RECURRENCE_EXPRESSION property of the schedule parameters.
    byteSchedule = createScheduleParameters(byteSchedule, schedule_description);

    // If this is a recurring job, then
    // reset the start time of the job to whatever time the
    // the cron expression indicates.
    // Uses START_DATE if RUN_TYPE = 'R'
    if ("R".equalsIgnoreCase(run_type))
      start_date = resetTimeInStartDate(start_date, schedule_description);
    // Converted last, since createScheduleParameters and resetTimeInStartDate above need the raw
    // cron text. From here SCHEDULE_DESCRIPTION holds a schedule kind name such as sched_single.
    schedule_description = convertCRONtoString(schedule_description);

    outputTrace("Inserting into XMLP_SCHED_JOB table with JOB_ID=" + job_id + ", JOB_TYPE=S");
    int idx = 0;
    // Markers are filled with ++idx in the exact column order of SQL_INSERT_11G_JOB_TABLE, from
    // JOB_ID at 1 to NOTIFICATION_PARAMETERS at 31. Adding or moving a column there needs the same
    // change here.
    psJob11g.setLong(++idx, job_id);
    psJob11g.setString(++idx, "S");
    // DELETED is 'N' for every migrated job; the 10g column is not read.
    psJob11g.setString(++idx, "N");

    // Set STATUS to 'H' for now; paused jobs are updated after the quartz tables are copied
    psJob11g.setString(++idx, "H");

    // determine the instance id for this job.
    // instance_id will be the count of processed or active instances of the given job (= to number of rows in output table)
    outputTrace("Select count of OUTPUT records with JOB_ID=" + job_id);
    // Matches the instance numbers 1 to n that migrateOutputTable gives this job's outputs, so
    // INSTANCE_ID equals the highest of them.
    psGetOutputCount.setLong(1, job_id);
    rsGetOutputCount = psGetOutputCount.executeQuery();

    long instance_id = 0;

    if (rsGetOutputCount.next())
      instance_id = rsGetOutputCount.getLong(1);
    rsGetOutputCount.close();

    psJob11g.setLong(++idx, instance_id);

    // A NULL LAST_UPDATED falls back to CREATED.
    if (last_updated == null)
      psJob11g.setTimestamp(++idx, created);  // Use CREATED as LAST_UPDATED
    else
      psJob11g.setTimestamp(++idx, last_updated);

    psJob11g.setTimestamp(++idx, created);

    // Build the 11g delivery parameters from the 10g delivery properties
    if (byteNotification != null)
    {
      // Reads the rewritten notification bytes again through a fresh stream. byteDelivery stays
      // null when the job has no 10g delivery properties, since it was reset at the top of the
      // loop.
      isNotParms = new ByteArrayInputStream(byteNotification);
      byteDelivery = createJobDeliveryParameters(isNotParms);
      isNotParms.close();
    }

    psJob11g.setString(++idx, xschurl);
    psJob11g.setString(++idx, delivery_description);
    psJob11g.setString(++idx, schedule_description);
    psJob11g.setTimestamp(++idx, end_date);
    psJob11g.setTimestamp(++idx, start_date);
    psJob11g.setString(++idx, bursting);

    psJob11g.setString(++idx, shared_option);
    psJob11g.setString(++idx, run_type);
    psJob11g.setString(++idx, user_description);
    psJob11g.setString(++idx, user_job_name);
    psJob11g.setString(++idx, issuer);
    psJob11g.setString(++idx, owner);
    psJob11g.setString(++idx, report_url);
    psJob11g.setString(++idx, job_group);
    psJob11g.setString(++idx, xml_data_available);
    psJob11g.setString(++idx, xml_data_compressed);
    psJob11g.setString(++idx, xml_data_content_type);
    psJob11g.setString(++idx, storage_type);
    psJob11g.setString(++idx, data_locator);

    // A DB2 target takes the five parameter columns in the order bursting, delivery, schedule,
    // report, notification, each as a BLOB object or a typed NULL. The loop index i only selects
    // which array goes to marker ++idx.
    if (nDBType_11g == DB_DB2)
    {
      byte[] byteData = null;
      for(int i=0; i<5; i++)
      {
        switch(i)
        {
          case 0: byteData = byteBursting; break;
          case 1: byteData = byteDelivery; break;
          case 2: byteData = byteSchedule; break;
          case 3: byteData = byteReport; break;
          case 4: byteData = byteNotification; break;
        }

        if (byteData == null)
          psJob11g.setNull(++idx, Types.BLOB);
        else
          psJob11g.setObject(++idx, byteData, Types.BLOB);
      }
    }
    else
    {
      // Other targets get the 10g bursting Blob itself, and byte arrays for the other four
      // columns.
      psJob11g.setBlob(++idx, bursting_parameters);
      psJob11g.setBytes(++idx, byteDelivery);
      psJob11g.setBytes(++idx, byteSchedule);
      psJob11g.setBytes(++idx, byteReport);
      psJob11g.setBytes(++idx, byteNotification);
    }

    psJob11g.executeUpdate();

    if (upgradeProgress != null)
    {
      curUpgradeRecordCount++;

      // One unit is reported every recordsPerStep rows, but never more than this step's share.
      // Units not reached are paid out after the loop.
      if (curUpgradeRecordCount == recordsPerStep)
      {
        curUpgradeRecordCount = 0;

        if (curIncrementsForThisMigrationStep < incrementsForThisMigrationStep)
        {
          curUpgradeRecordCount = 0;
          curIncrementsForThisMigrationStep++;
          curUpgradeCount++;
          upgradeProgress.incCurrentCount(1);
        }
      }
    }
  }

  psJob11g.close();
  psGetOutputCount.close();
  rs.close();
  st.close();

  // Example: 3 job rows with 5 increments give recordsPerStep 1, so 3 units come from the loop and
  // the remaining 2 are added here, keeping this step at exactly its share.
  if (upgradeProgress != null)
  {
    int diff = incrementsForThisMigrationStep - curIncrementsForThisMigrationStep;
    if (diff > 0)
    {
      upgradeProgress.incCurrentCount(diff);
      curUpgradeCount += diff;
    }
  }
}

/**
 * Loads the existing schedule property bytes, sets RECURRENCE_EXPRESSION to the cron text and
 * stores them again. A null cron returns the input bytes unchanged, and null input bytes yield a
 * list holding just that property. Properties.store also writes comment lines, which
 * Properties.load skips.
 */
private byte[] createScheduleParameters(byte[] byteSchedParms, String cron_expression)
  throws IOException
{
  byte[] bytes = null;
  ByteArrayOutputStream out;

  if (cron_expression == null)
    return byteSchedParms;

  Properties props = new Properties();

  if (byteSchedParms != null)
  {
    // Convert byte array to input stream so they can
    // be loaded in a Properties object.
    InputStream isSchedParms = new ByteArrayInputStream(byteSchedParms);
    props.load(isSchedParms);
  }

  props.setProperty("RECURRENCE_EXPRESSION", cron_expression);

  out = new ByteArrayOutputStream();
  props.store(out, "");
  bytes = out.toByteArray();
  out.close();

  return bytes;
}

/**
 * Rewrites a 10g property list for 11g. The three notify_when_* keys gain "email" in their names.
 * In schurl, everything from the last "/xmlponline/servlet/scheduler" onward is replaced by
 * "/xmlpserver/servlet/viewHistory". A base URI of exactly "/xmlponline/xdo/tmp/" becomes
 * "/xmlpserver/xdo/tmp/", and p_image_tmp_dir is dropped. Other keys are copied unchanged. A null
 * stream or empty list returns null, so the column stays NULL. Example:
 * "A/xmlponline/servlet/scheduler?x=1" becomes "A/xmlpserver/servlet/viewHistory", losing the
 * query.
 */
private byte[] createNotificationParameters(InputStream is)
  throws IOException
{
  int idx = 0;

  byte[] bytes = null;
  ByteArrayOutputStream out;

  String schurlPart10g = "/xmlponline/servlet/scheduler";
  String schurlPart11g = "/xmlpserver/servlet/viewHistory";

  String key;
  String value;

  Properties sourceProps = new Properties();
  Properties targetProps = new Properties();

  outputTrace("Process properties for NOTIFICATION_PARAMETERS column.");

  if (is == null)
    return null;

  sourceProps.load(is);
  if (sourceProps.isEmpty())
    return null;

  Enumeration e = sourceProps.propertyNames();
  while (e.hasMoreElements())
  {
    key = (String)e.nextElement();
    value = sourceProps.getProperty(key);

    if ("notify_when_success".equals(key))
    {
      key = "notify_email_when_success";
    }
    else if ("notify_when_failed".equals(key))
    {
      key = "notify_email_when_failed";
    }
    else if ("notify_when_warning".equals(key))
    {
      key = "notify_email_when_warning";
    }
    else if ("schurl".equals(key))
    {
      idx = value.lastIndexOf(schurlPart10g);
      if (idx != -1)
        value = (value.substring(0, idx)) + schurlPart11g;
    }
    else if ("html-image-base-uri".equals(key))
    {
      if (value.equals("/xmlponline/xdo/tmp/"))
        value = "/xmlpserver/xdo/tmp/";
    }
    else if ("p_image_tmp_dir".equals(key))
    {
      // Ignore this property
      continue;
    }

    targetProps.setProperty(key, value);
  }

  out = new ByteArrayOutputStream();
  targetProps.store(out, "");
  bytes = out.toByteArray();

  return bytes;
}

/**
 * Builds the 11g delivery list with three properties. DESTINATIONS is a JSON array of converted
 * channels read from d_method0, d_method1 and onward until the first missing index. Methods with
 * no converter are skipped but do not stop the scan. OUTPUTS is a one-element JSON array for the
 * job's report, and CONTROL_XML is a ROWSET string. Example: d_method0 "d_email", d_method1
 * "d_local" and d_method2 "d_ftp" give an email and an FTP destination and two ROWs. A null stream
 * or empty list returns null.
 */
private byte[] createJobDeliveryParameters(InputStream is)
  throws IOException,
         ParserConfigurationException,
         TransformerException,
         SQLException

{
  byte[]     bytes = null;
  ByteArrayOutputStream out;

  Vector<Properties> listOfDeliveryProps = new Vector<Properties>();
  Vector<Properties> listOfOutputProps = new Vector<Properties>();

  Properties sourceProps = new Properties();
  Properties targetProps = null;

  outputTrace("Process properties for DELIVERY_PARAMETERS column.");

  if (is == null)
    return null;

  sourceProps.load(is);
  if (sourceProps.isEmpty())
    return null;

  // Parse the 10g property list/names for all
  // delivery parameters.
  int i         = 0;
  boolean bDone = false;
  
  while (!bDone)
  {
    String propValue = sourceProps.getProperty(DELIVERY_METHOD + i);

    if (propValue == null)
    {
      bDone = true;
      break;
    }

    targetProps = null;

    if (propValue.startsWith(DELIVERY_METHOD_EMAIL))
    {
      targetProps = create11gDelivEmailProps(sourceProps, i);
    }
    else if (propValue.startsWith(DELIVERY_METHOD_PRINTER))
    {
      targetProps = create11gDelivPrintProps(sourceProps, i);
    }
    else if (propValue.startsWith(DELIVERY_METHOD_FAX))
    {
      targetProps = create11gDelivFAXProps(sourceProps, i);
    }
    else if (propValue.startsWith(DELIVERY_METHOD_FTP))
    {
      targetProps = create11gDelivFTPProps(sourceProps, i);
    }
    else if (propValue.startsWith(DELIVERY_METHOD_WEBDAV))
    {
      targetProps = create11gDelivWEBDAVProps(sourceProps, i);
    }

    if (targetProps != null)
    {
      listOfDeliveryProps.add(targetProps);
    }

    ++i;
  }

  // Serialize delivery properties into a JSON string
  Gson gson = new Gson();
  // DESTINATIONS is set even when no channel converted, as an empty JSON array.
  String json = gson.toJson(listOfDeliveryProps);
  Properties dest = new Properties();
  dest.setProperty("DESTINATIONS", json);

  // Create the data for the OUTPUTS property.
  // There is only a single output: the report attached to the job.
  Properties outputProps = create11gOutputs(sourceProps);
  // create11gOutputs never returns null, so OUTPUTS and the outputProps passed to getControlXml
  // are always present.
  if (outputProps != null)
  {
    listOfOutputProps.add(outputProps);
    json = gson.toJson(listOfOutputProps);
    if (json != null && json.length() > 0)
      dest.setProperty("OUTPUTS", json);
  }

  // Create the data for the CONTROL_XML property.
  String controlXML = getControlXml(outputProps, listOfDeliveryProps);
  if (controlXML != null && controlXML.length() > 0)
    dest.setProperty("CONTROL_XML", controlXML);

  out = new ByteArrayOutputStream();
  dest.store(out, "");
  bytes = out.toByteArray();

  return bytes;
}

/**
 * Serializes one ROW per delivery channel, each repeating the single output's template, locale,
 * timezone, calendar, save flag, fixed name "Output1" and format, and wraps them in ROWSET. With
 * no channels one ROW is still written, and its DEL_CHANNEL defaults to DB. Each ROW is built as a
 * separate DOM document and turned into text. Everything before "<ROW>", such as the XML
 * declaration the transformer emits, is cut off before appending.
 */
private String getControlXml(Properties outputProps, Vector<Properties> channelProps)
  throws ParserConfigurationException,
         TransformerException
{
  Document document = null;
  StringBuffer xmlBuf = new StringBuffer(1000);

  outputTrace("Create string containing CONTROL_XML property.");

  // Get the output properties from the outputProps (OUTPUTS) property.
  // We only have one output (report) per job in 10g.
  String template = outputProps.getProperty("template");
  String locale = outputProps.getProperty("locale");
  String timezone = outputProps.getProperty("timezone");
  String calendar = outputProps.getProperty("calendar");
  String save_output = outputProps.getProperty("save_output");
  String output_name = "Output1";
  String output_format = outputProps.getProperty("output_format");

  int nSize = channelProps.size();
  int idx   = nSize;

  // We still need a container (ROW XML element) for the report
  // properties even though there are no delivery channels associated
  // with this 10g report instance.
  if (idx == 0)
    idx = 1;

  xmlBuf.append("<ROWSET>");

  Properties chanProps = null;

  for (int i=0; i<idx; i++)
  {
    if (nSize == 0)
    {
      // We are creating a ROW XML element for each delivery channel.
      // There are none here, so we are adding a single ROW XML element.
      chanProps = null;
    }
    else
    {
      chanProps = channelProps.get(i);
    }

    document = getXMLDocument(template,
                              locale,
                              timezone,
                              calendar,
                              save_output,
                              output_name,
                              output_format,
                              chanProps);

    String str = getStringFromDocument(document);

    // only keep the portion from ROW with leading <
    xmlBuf.append(str.substring(str.indexOf("<ROW>")));
  }

  xmlBuf.append("</ROWSET>");

  return xmlBuf.toString();
}

/**
 * Uses an identity transformer with default output settings to render the DOM as text.
 */
private String getStringFromDocument(Document doc)
  throws TransformerException
{
  DOMSource domSource = new DOMSource(doc);
  StringWriter writer = new StringWriter();
  StreamResult result = new StreamResult(writer);
  TransformerFactory tf = TransformerFactory.newInstance();
  Transformer transformer = tf.newTransformer();
  transformer.transform(domSource, result);
  return writer.toString();
}

/**
 * Marks the channel EMAIL for all outputs. The 10g email keys for index propIdx are mapped onto p1
 * to p7 by position: p1 from, p2 to, p3 subject, p4 cc, p5 always empty, p6 reply-to, p7 body.
 * getXMLDocument later reorders these into PARAMETER elements.
 */
private Properties create11gDelivEmailProps(Properties props10g, int propIdx)
{
  Properties props11g = new Properties();
  String[] propNames10g =
  {
    "d_emaild_from",
    "d_emaild_to",
    "d_emaild_subject",
    "d_emaild_cc",
    "",
    "d_emaild_replyto",
    "d_emaild_body"
  };

  outputTrace("Create properties for EMAIL delivery channel");

  props11g.setProperty("channel", "EMAIL");
  props11g.setProperty("outputs", "All");

  props11g = create11gPropsFrom10g(props10g, props11g, propIdx, propNames10g, null);

  return props11g;
}

/**
 * Maps printer group, printer name, copies, sides, tray and print ranges for index propIdx onto p1
 * to p6, in that order, under channel PRINT.
 */
private Properties create11gDelivPrintProps(Properties props10g, int propIdx)
{
  Properties props11g = new Properties();

  String[] propNames10g =
  {
    "d_printerd_p_gname",   // printergroup
    "d_printerd_p_name",    // printername
    "d_printerd_copy",      // copies
    "d_printerd_side",      // sides
    "d_printerd_tray",      // tray
    "d_printerd_pranges"    // printrangs
  };

  outputTrace("Create properties for Printer delivery channel");

  props11g.setProperty("channel", "PRINT");
  props11g.setProperty("outputs", "all");

  props11g = create11gPropsFrom10g(props10g, props11g, propIdx, propNames10g, null);

  return props11g;
}

/**
 * Maps the fax server and number onto p1 and p2 under channel FAX.
 */
private Properties create11gDelivFAXProps(Properties props10g, int propIdx)
{
  Properties props11g = new Properties();

  String[] propNames10g =
  {
    "d_faxd_server",     // fax server
    "d_faxd_number",     // fax number
  };

  outputTrace("Create properties for FAX delivery channel");

  props11g.setProperty("channel", "FAX");
  props11g.setProperty("outputs", "all");

  props11g = create11gPropsFrom10g(props10g, props11g, propIdx, propNames10g, null);

  return props11g;
}

/**
 * Maps server, user name, password and the combined remote path onto p1 to p4, leaves p5 empty and
 * puts the sftp flag in p6, under channel FTP. p4 and p6 are then reshaped below.
 */
private Properties create11gDelivFTPProps(Properties props10g, int propIdx)
{
  Properties props11g = new Properties();

  String[] propNames10g =
  {
    "d_ftpd_server",      // server
    "d_ftpd_username",    // username
    "d_ftpd_password",    // password
    "d_ftpd_to",          // remote path and filename
    "",                   // Don't add this property
    "d_ftpsftp"           // sftp
  };

  outputTrace("Create properties for FTP delivery channel");

  props11g.setProperty("channel", "FTP");
  props11g.setProperty("outputs", "all");

  props11g = create11gPropsFrom10g(props10g, props11g, propIdx, propNames10g, null);

  // Now we need to parse p4. Set p4 to the remote path and p5 to filename
  String delivery_to = props11g.getProperty("p4");
  // Splits at the last forward or back slash, whichever comes later. Example: "out/daily/r.pdf"
  // gives p4 "out/daily" and p5 "r.pdf". A value with no slash stays whole in p4 with p5 empty,
  // and "/r.pdf" gives an empty p4.
  if (delivery_to != null)
  {
    int lastFwdSlashIdx = delivery_to.lastIndexOf("/");
    int lastBkwdSlashIdx = delivery_to.lastIndexOf("\\");
    int idx = lastFwdSlashIdx;

    if (idx < lastBkwdSlashIdx)
      idx = lastBkwdSlashIdx;

    if (idx > -1)
    {
      String deliveryPath = delivery_to.substring(0, idx);
      String deliveryFilename = delivery_to.substring(idx+1);
      props11g.setProperty("p4", deliveryPath);
      props11g.setProperty("p5", deliveryFilename);
    }
  }

  // create11gPropsFrom10g always writes p6, as an empty string when the 10g flag is absent. So
  // this branch always runs, and a missing or non-"true" flag becomes "off".
  String sftpOption = props11g.getProperty("p6");
  if (sftpOption != null)
  {
    if ("true".equalsIgnoreCase(sftpOption))
      sftpOption = "on";
    else
      sftpOption = "off";

    props11g.setProperty("p6", sftpOption);
  }

  return props11g;
}

/**
 * Same layout as FTP, under channel WEBDAV. The authentication type is copied unchanged into p6,
 * and p4 is split into directory p4 and file name p5 in the same way.
 */
private Properties create11gDelivWEBDAVProps(Properties props10g, int propIdx)
{
  Properties props11g = new Properties();

  String[] propNames10g =
  {
    "d_webdavd_server",       // server
    "d_webdavd_username",     // username
    "d_webdavd_password",     // password
    "d_webdavd_to",           // remote path and filename
    "",
    "d_webdavd_auth"          // authentication type
  };

  outputTrace("Create properties for WEBDAV delivery channel");

  props11g.setProperty("channel", "WEBDAV");
  props11g.setProperty("outputs", "all");

  props11g = create11gPropsFrom10g(props10g, props11g, propIdx, propNames10g, null);

  // Now we need to parse p4. Set p4 to the remote path and p5 to filename
  String delivery_to = props11g.getProperty("p4");
  if (delivery_to != null)
  {
    int lastFwdSlashIdx = delivery_to.lastIndexOf("/");
    int lastBkwdSlashIdx = delivery_to.lastIndexOf("\\");
    int idx = lastFwdSlashIdx;

    if (idx < lastBkwdSlashIdx)
      idx = lastBkwdSlashIdx;

    if (idx > -1)
    {
      String deliveryPath = delivery_to.substring(0, idx);
      String deliveryFilename = delivery_to.substring(idx+1);
      props11g.setProperty("p4", deliveryPath);
      props11g.setProperty("p5", deliveryFilename);
    }
  }

  return props11g;
}

/**
 * Copies one channel's 10g values into positional 11g keys. Each 10g name gets the channel index
 * appended before lookup; e.g. "d_faxd_number" with index 2 reads "d_faxd_number2". The value goes
 * to "p" plus its 1-based position, or to propNames11g[i] when that array is given. An empty name
 * or a missing value writes "", so every position is present. A null props11g starts a new list;
 * otherwise the given list is filled in place and returned.
 */
private Properties create11gPropsFrom10g(Properties props10g,
                                         Properties props11g,
                                         int propIdx,
                                         String[] propNames10g,
                                         String[] propNames11g)
{
  Properties newProps = props11g;
  String propValue = null;
  String propName11g = null;

  if (props11g == null)
    newProps = new Properties();

  for(int i=0; i<propNames10g.length; i++)
  {
    if (propNames10g[i].equals(""))
      propValue = "";
    else
      propValue = props10g.getProperty(propNames10g[i] + propIdx);

    if (propValue == null)
      propValue = "";

    if (propNames11g == null)
      propName11g = "p" + (i+1);
    else
      propName11g = propNames11g[i];

    newProps.setProperty(propName11g, propValue);
  }

  return newProps;
}

/**
 * Describes the job's one output under the fixed name Output1. Template and format come from the
 * _xt and _xf query parameters of the _xschurl property when present, and are left out when
 * missing. Locale, timezone and calendar come from job_locale, job_tz and job_cal, defaulting to
 * empty strings. save_output defaults to "false".
 */
private Properties create11gOutputs(Properties props10g)
  throws SQLException,
         IOException
{
  Properties outputProps = new Properties();
  String locale = props10g.getProperty("job_locale");
  if (locale == null)
    locale = "";

  String timezone = props10g.getProperty("job_tz");
  if (timezone == null)
    timezone = "";

  String calendar = props10g.getProperty("job_cal");
  if (calendar == null)
    calendar = "";

  String saveOutput = props10g.getProperty("save_output");
  if (saveOutput == null)
    saveOutput = "false";

  String outputFormat = null;
  String template     = null;

  String xschurl = props10g.getProperty("_xschurl");
  if (xschurl != null)
  {
    template     = getXschurlParam(xschurl, "_xt");
    outputFormat = getXschurlParam(xschurl, "_xf");
  }

  outputProps.setProperty("output_name", "Output1");

  if (template != null)
    outputProps.setProperty("template", template);            // template ID

  if (outputFormat != null)           // content-type
    outputProps.setProperty("output_format", outputFormat);

  outputProps.setProperty("locale", locale);
  outputProps.setProperty("timezone", timezone);
  outputProps.setProperty("calendar", calendar);
  outputProps.setProperty("save_output", saveOutput);

  return outputProps;
}

/**
 * Returns the URL-decoded value of the first "param=" occurrence, up to the next "&" or the end.
 * Example: "x?_xt=My+Tpl&_xf=pdf" gives "My Tpl" for "_xt" and "pdf" for "_xf". A missing
 * parameter gives null.
 */
private String getXschurlParam(String xschurl, String param)
  throws IOException
{
  String paramValue = null;
  String paramPrefix = param + "=";

  int idx = xschurl.indexOf(paramPrefix);
  if (idx == -1)
    return null;

  idx += paramPrefix.length();

  int ampIdx = xschurl.indexOf("&", idx);
  if (ampIdx != -1)
    paramValue = xschurl.substring(idx, ampIdx);
  else
    paramValue = xschurl.substring(idx);

  paramValue = URLDecoder.decode(paramValue, "UTF-8");

  return paramValue;
}

/**
 * Serializes the whole 10g report parameter list to JSON with Gson, wraps it in a single
 * report_params property and stores it. An empty list yields null, so the 11g column stays NULL.
 * The stream must be non-null; callers pass one only when the column had a value.
 */
private byte[] createReportParameters(InputStream is)
  throws IOException
{
  byte[]     bytes = null;
  ByteArrayOutputStream out;

  outputTrace("Process properties for REPORT_PARAMETERS column.");

  Properties sourceProps = new Properties();
  sourceProps.load(is);

  if (!sourceProps.isEmpty())
  {
    // Convert the retrieved report parameters (Properties object)
    // to JSON string.
    Gson gson = new Gson();
    String json = gson.toJson(sourceProps);

    Properties targetProps = new Properties();
    targetProps.setProperty("report_params", json);

    out = new ByteArrayOutputStream();
    targetProps.store(out, "");
    bytes = out.toByteArray();
  }

  return bytes;
}

/**
 * Stores the list from createOutputProperties as property-file bytes for OUTPUT_PARAMETERS. The
 * result is never null, even when both streams are null.
 */
private byte[] createOutputParameters(InputStream isNotification,
                                      InputStream isDelivery,
                                      String user_job_name,
                                      String shared_option,
                                      String document_data_content_type)
  throws IOException
{
  byte[]     bytes = null;
  ByteArrayOutputStream out;

  outputTrace("Process properties for OUTPUT_PARAMETERS column.");

  Properties props = createOutputProperties(isNotification, isDelivery, user_job_name, shared_option, document_data_content_type);

  out = new ByteArrayOutputStream();
  props.store(out, "");
  bytes = out.toByteArray();

  return bytes;
}

/**
 * Builds OUTPUT_PARAMETERS from the job's notification and delivery property lists. Listed keys
 * are copied when present. job_tz, job_locale, job_cal and save_output are also copied as
 * TIMEZONE, LOCALE, CALENDAR and SAVE_OUTPUT. CONTROL_XML is taken from the delivery list,
 * together with OUTPUT_NAME 'Output1'. isShared is 'true' only for a SHARED_OPTION of exactly 'Y'.
 * A null stream counts as an empty property list.
 */
private Properties createOutputProperties(InputStream isNotification,
                                          InputStream isDelivery,
                                          String user_job_name,
                                          String shared_option,
                                          String document_data_content_type)
  throws IOException
{
  // Pull out this list of properties from the notification_parameters property
  // list. Add them to the OUTPUT_PARAMETERS Properties object.
  String[] propNames =
  {
    "report_url",
    "save_data",
    "use_utf8",
    "username",
    "jobgroup",
    "ujobname",
    "schurl",
    "is_bursting",

    "_xschurl",
    "notify_to",
    "notify_email_when_success", 
    "notify_email_when_warning",
    "notify_email_when_failed",
    "n_failed",
    "n_success",
    "n_warning",
    "n_jobname",
    "n_xmlp_n",
    "n_execdate",
    "n_url",
    "n_execdate",
    "d_url",

    "DEBUG_LEVEL",
    "html-image-base-uri",
    "job_locale",
    "job_tz"
  };

  Properties notificationProps = new Properties();
  if (isNotification != null)
    notificationProps.load(isNotification);

  // Copy the retrieved properties to the OUTPUT_PARAMETERS property list
  Properties props = new Properties();
  String propValue = null;

  // Keys missing from the notification list are left out rather than written empty.
  for(int i=0; i<propNames.length; i++)
  {
    propValue = notificationProps.getProperty(propNames[i]);
    if (propValue != null)
      props.setProperty(propNames[i], propValue);
  }

  // Get TIMEZONE out of the job_tz property
  propValue = notificationProps.getProperty("job_tz");
  if (propValue != null)
    props.setProperty("TIMEZONE", propValue);

  // Get LOCALE out of the job_locale property
  propValue = notificationProps.getProperty("job_locale");
  if (propValue != null)
    props.setProperty("LOCALE", propValue);

  // Get CALENDAR out of the job_cal property
  propValue = notificationProps.getProperty("job_cal");
  if (propValue != null)
    props.setProperty("CALENDAR", propValue);

  // Get SAVE_OUTPUT out of the save_output property
  propValue = notificationProps.getProperty("save_output");
  if (propValue != null)
    props.setProperty("SAVE_OUTPUT", propValue);

  // If ujobname is not in the notification params, then use
  // the value of USER_JOB_NAME.
  propValue = notificationProps.getProperty("ujobname");
  // A non-empty notification value is kept. An empty copied ujobname is overwritten by
  // USER_JOB_NAME, and a null job name leaves the empty value in place.
  if (propValue == null || propValue.length() == 0)
  {
    if (user_job_name != null)
      props.setProperty("ujobname", user_job_name);
  }

  // The same converted short format name, such as "pdf", is stored under both keys.
  // migrateQuartzJobDetailsTable passes null, so neither key is set there.
  if (document_data_content_type != null)
  {
    props.setProperty("doc_content_type", document_data_content_type);
    props.setProperty("OUTPUT_FORMAT", document_data_content_type);
  }

  // Always set this property
  props.setProperty("invoker_class", "QuartzJob");

  // Convert SHARED_OPTION into isShared in OUTPUT_PARAMETERS
  if ("Y".equals(shared_option))
    propValue = "true";
  else
    propValue = "false";

  props.setProperty("isShared", propValue);

  // Get the CONTROL_XML property from the delivery parameters
  // property list.
  Properties deliveryProps = new Properties();
  if (isDelivery != null)
    deliveryProps.load(isDelivery);
  propValue = deliveryProps.getProperty("CONTROL_XML");

  if (propValue != null)
  {
    props.setProperty("CONTROL_XML", propValue);
    props.setProperty("OUTPUT_NAME", "Output1");
  }

  // Only the template is taken from the 10g report URL here; the _xf format is not read.
  String xschurl = notificationProps.getProperty("_xschurl");
  if (xschurl != null)
  {
    String template  = getXschurlParam(xschurl, "_xt");   // template ID
    if (template != null)
      props.setProperty("TEMPLATE", template);
  }

  return props;
}

/**
 * Builds a one-ROW document holding an empty KEY, the output settings with nulls written as empty
 * text, DEL_CHANNEL, and PARAMETER1 to PARAMETER10 from the channel's positional p-keys. A null
 * deliveryParameters is treated as empty, which gives DEL_CHANNEL DB and ten empty parameters.
 */
private Document getXMLDocument(String template,
                                String locale,
                                String timezone,
                                String calendar,
                                String save_output,
                                String output_name,
                                String output_format,
                                Properties deliveryParameters)
  throws ParserConfigurationException
{
  String parmValue = null;
  Element elem = null;

  if (deliveryParameters == null)
    deliveryParameters = new Properties();

  outputTrace("Get XML Document used for CONTROL_XML property.");

  // Create a new XML Document Object
  DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
  DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
  Document document = documentBuilder.newDocument();

  // Add a Row directly under the root
  Element rowElem = document.createElement("ROW");
  document.appendChild(rowElem);

  // Add KEY and value under Row
  elem = document.createElement("KEY");
  rowElem.appendChild(elem);

  // Add TEMPLATE under Row
  elem = document.createElement("TEMPLATE");
  elem.appendChild(document.createTextNode(template == null ? "" : template));
  rowElem.appendChild(elem);

  // Add LOCALE under Row
  elem = document.createElement("LOCALE");
  elem.appendChild(document.createTextNode(locale == null ? "" : locale));
  rowElem.appendChild(elem);

  // Add TIMEZONE under Row
  elem = document.createElement("TIMEZONE");
  elem.appendChild(document.createTextNode(timezone == null ? "" : timezone));
  rowElem.appendChild(elem);

  // Add CALENDAR under Row
  elem = document.createElement("CALENDAR");
  elem.appendChild(document.createTextNode(calendar == null ? "" : calendar));
  rowElem.appendChild(elem);

  // Add SAVE_OUTPUT under Row
  elem = document.createElement("SAVE_OUTPUT");
  elem.appendChild(document.createTextNode(save_output == null ? "" : save_output));
  rowElem.appendChild(elem);

  // Add OUTPUT_NAME under Row
  elem = document.createElement("OUTPUT_NAME");
  elem.appendChild(document.createTextNode(output_name == null ? "" : output_name));
  rowElem.appendChild(elem);

  // Add OUTPUT_FORMAT under Row
  elem = document.createElement("OUTPUT_FORMAT");
  elem.appendChild(document.createTextNode(output_format == null ? "" : output_format));
  rowElem.appendChild(elem);

  // Add DEL_CHANNEL under Row
  elem = document.createElement("DEL_CHANNEL");
  
  // Default to "DB" if a channel was not specified
  String deliveryChannel = deliveryParameters.getProperty("channel");
  if (deliveryChannel == null)
    deliveryChannel = "DB";

  elem.appendChild(document.createTextNode(deliveryChannel == null ? "" : deliveryChannel));
  rowElem.appendChild(elem);

  // Email keys are reordered to match the layout of create11gDelivEmailProps: PARAMETER1 to,
  // PARAMETER2 cc, PARAMETER3 from, PARAMETER4 subject, PARAMETER5 body, PARAMETER7 reply-to.
  // PARAMETER6, 8, 9 and 10 are empty. Example: p2 "a" and p4 "b" give PARAMETER1 "a" and
  // PARAMETER2 "b".
  if ("email".equalsIgnoreCase(deliveryChannel))
  {
    // Map the email properties (p1..p7) onto PARAMETER1..PARAMETER10
    for(int i=1; i<=10; i++)
    {
      int srcIdx;

      switch(i)
      {
        case 1: srcIdx = 2; break;
        case 2: srcIdx = 4; break;
        case 3: srcIdx = 1; break;
        case 4: srcIdx = 3; break;
        case 5: srcIdx = 7; break;
        case 6: srcIdx = 0; break;
        case 7: srcIdx = 6; break;
        case 8: srcIdx = 0; break;
        default: srcIdx = 0; break;
      }

      elem = document.createElement("PARAMETER" + i);

      if (srcIdx > 0)
      {
        parmValue = deliveryParameters.getProperty("p" + srcIdx);
        if (parmValue == null)
          parmValue = "";
      }
      else 
      {
        parmValue = "";
      }

      elem.appendChild(document.createTextNode(parmValue));
      rowElem.appendChild(elem);
    }
  }
  else
  {
    // Other channels copy p1 to p10 straight to PARAMETER1 to PARAMETER10, with empty text for
    // keys the channel lacks; FAX, for example, fills only the first two.
    for(int i=1; i<=10; i++)
    {
      parmValue = deliveryParameters.getProperty("p" + i);
      if (parmValue == null)
        parmValue = "";

      elem = document.createElement("PARAMETER" + i);
      elem.appendChild(document.createTextNode(parmValue));
      rowElem.appendChild(elem);
    }
  }

  return document;
}

/**
 * Turns each 10g output, read in JOB_ID then OUTPUT_ID order, into 11g rows: an optional
 * XMLP_SCHED_DATA row for its XML, a JOB_TYPE 'I' instance row copied from the migrated parent
 * job, an optional data row for the document, the output row keeping its OUTPUT_ID, and
 * delivery-status rows. Instance numbers restart at 1 for each parent job. Output parameters are
 * built once per parent job from its 11g parameters and the first output's content type, then
 * reused for its later outputs. Progress works as in migrateJobsTable, with a 70 percent share.
 */
private void migrateOutputTable(int upgradePercent)
  throws SQLException,
         IOException
{
  int incrementsForThisMigrationStep = 0;
  int curIncrementsForThisMigrationStep = 0;
  long recordsPerStep = 0;

  int curUpgradeRecordCount = 0;
  long nOutputRecords;

  outputTblMsg("XMLP_SCHED_OUTPUT");

  if (upgradeProgress != null)
  {
    // First we need to get the total number of records in the
    // 10g XMLP_SCHED_OUTPUT table.  This can change each time
    // this utility is run since the job tables are constantly
    // being updated.
    outputTrace("Select count of records from XMLP_SCHED_OUTPUT table.");
    Statement st = c10g.createStatement();
    ResultSet rs = st.executeQuery("select count(*) from XMLP_SCHED_OUTPUT");
    nOutputRecords = 0;
    if (rs.next())
      nOutputRecords = rs.getLong(1);
    rs.close();
    st.close();

    // Compare the total number of records to the number
    // of iterations this part of the migration will be repeated.
    incrementsForThisMigrationStep = totalUpgradeCount * upgradePercent / 100;
    // Example: 1400 outputs and a budget of 20 give 14 increments and one unit per 100 rows. The
    // floor of 4 still gives 2 increments, so the divisor is never 0.
    recordsPerStep = nOutputRecords / incrementsForThisMigrationStep;

    // Make sure a valid non-zero value gets set.
    if (recordsPerStep == 0)
      recordsPerStep = 1;
  }

  Statement st = c10g.createStatement();

  ResultSet rs = st.executeQuery(SQL_SELECT_10G_OUTPUT_TABLE);

  long instance_id                = 0;
  long job_id_save                = 0;

  long output_id                  = 0;
  long parent_job_id              = 0;
  String status                   = null;
  Timestamp created               = null;
  Timestamp last_updated          = null;
  String xml_data_available       = null;
  String doc_data_available       = null;
  String doc_data_compressed      = null;
  String doc_data_content_type    = null;
  String user_job_name            = null;
  String shared_option            = null;
  String bursting                 = null;
  String deleted                  = null;

  Blob data                       = null;
  byte[] byteData                 = null;

  String storage_type             = null;
  String locator                  = null;

  String job_sql                  = null;

  Blob notification_parameters    = null;
  byte[] byteNotificationParameters = null;

  Blob delivery_parameters        = null;
  byte[] byteDeliveryParameters = null;

  byte[] byteOutputParameters     = null;

  // The DB2 form casts its markers. Both forms have the same marker positions, so the setters
  // below serve either.
  if (nDBType_11g == DB_DB2)
    job_sql = DB2_SQL_INSERT_JOB_INSTANCE;
  else
    job_sql = SQL_INSERT_JOB_INSTANCE;

  PreparedStatement psJob = c11g.prepareStatement(job_sql);

  PreparedStatement psData = c11g.prepareStatement(SQL_INSERT_DATA_TABLE);
  PreparedStatement psOutput = c11g.prepareStatement(SQL_INSERT_OUTPUT_TABLE);
  // Reads the already migrated 11g parent job, so migrateJobsTable must have inserted it earlier
  // in this transaction.
  PreparedStatement psSelJob = c11g.prepareStatement(
                                   "select NOTIFICATION_PARAMETERS, DELIVERY_PARAMETERS, USER_JOB_NAME, SHARED_OPTION, BURSTING " +
                                   "from XMLP_SCHED_JOB where JOB_ID = ?");

  while(rs.next())
  {
    output_id = rs.getLong("OUTPUT_ID");
    parent_job_id = rs.getLong("JOB_ID");
    status = rs.getString("STATUS");
    created = rs.getTimestamp("CREATED");
    last_updated = rs.getTimestamp("LAST_UPDATED");
    deleted = rs.getString("DELETED");
    byte[] byteMessage = rs.getBytes("MESSAGE");

    doc_data_available = rs.getString("DOCUMENT_DATA_AVAILABLE");
    doc_data_compressed = rs.getString("DOCUMENT_DATA_COMPRESSED");
    doc_data_content_type = rs.getString("DOCUMENT_DATA_CONTENT_TYPE");

    // description contains "application/zip"
    if ("application/zip".equals(doc_data_content_type))
      doc_data_compressed = "Y";

    // Convert document data content type to shortened version (internal name)
    doc_data_content_type = convertDocContentType(doc_data_content_type);

    xml_data_available = rs.getString("XML_DATA_AVAILABLE");
    // The query is ordered by JOB_ID, so a change of JOB_ID marks the first output of a new parent
    // job. Instance numbering then restarts at 1 and the parent's parameters are reread. Example:
    // outputs of jobs 7, 7, 9 get instances 1, 2, 1.
    if (parent_job_id != job_id_save)
    {
      instance_id = 1;
      job_id_save = parent_job_id;

      psSelJob.setLong(1, parent_job_id);

      ResultSet rsSelJob = psSelJob.executeQuery();
      InputStream isNotParms = null;
      InputStream isDeliveryParms = null;

      if (rsSelJob.next())
      {
        isNotParms = null;
        isDeliveryParms = null;

        // The parameter columns are read from the 11g side here, so the branch tests the 11g type.
        if (nDBType_11g == DB_DB2)
        {
          byteNotificationParameters = rsSelJob.getBytes("NOTIFICATION_PARAMETERS");
          if (byteNotificationParameters != null)
            isNotParms = new ByteArrayInputStream(byteNotificationParameters);

          byteDeliveryParameters = rsSelJob.getBytes("DELIVERY_PARAMETERS");
          if (byteDeliveryParameters != null)
            isDeliveryParms = new ByteArrayInputStream(byteDeliveryParameters);
        }
        else
        {
          notification_parameters = rsSelJob.getBlob("NOTIFICATION_PARAMETERS");
          if (notification_parameters != null)
          {
            // The notification bytes are kept for the delivery-row builders below, while a stream
            // from the same Blob feeds createOutputParameters.
            byteNotificationParameters =
                notification_parameters.getBytes(1L, (int)notification_parameters.length());

            isNotParms = notification_parameters.getBinaryStream();
          }

          delivery_parameters = rsSelJob.getBlob("DELIVERY_PARAMETERS");
          if (delivery_parameters != null)
            isDeliveryParms = delivery_parameters.getBinaryStream();
        }

        shared_option = rsSelJob.getString("SHARED_OPTION");
        user_job_name = rsSelJob.getString("USER_JOB_NAME");
        bursting = rsSelJob.getString("BURSTING");

        // A NULL NOTIFICATION_PARAMETERS or DELIVERY_PARAMETERS counts as an empty property list.
        byteOutputParameters = createOutputParameters(isNotParms,
                                                      isDeliveryParms,
                                                      user_job_name,
                                                      shared_option,
                                                      doc_data_content_type);
        if (isNotParms != null)
          isNotParms.close();
        if (isDeliveryParms != null)
          isDeliveryParms.close();
        rsSelJob.close();
      }
    }
    else
    {
      instance_id++;
    }

    // XML data gets the next DATA_ID before the instance row is written, so DATA_LOCATOR below
    // refers to it. Example: with the counter at 10, the XML row takes 11. If the output also has
    // a document, that row takes 12 and DOCUMENT_LOCATOR is "12".
    if ("Y".equalsIgnoreCase(xml_data_available))
    {
      dataIDSeqNo++;

      if (nDBType_10g == DB_DB2)
      {
        byteData = rs.getBytes("XML_DATA");
        data = null;
      }
      else
      {
        data = rs.getBlob("XML_DATA");
        byteData = null;
      }

      // XML data goes here as well as Doc data
      insertDataTable(psData, data, byteData, dataIDSeqNo, created);
    }

    // Each output gets a new instance job ID above all existing job IDs, since the counter was
    // seeded from the 10g maximum.
    jobIDSeqNo++;

    // Markers follow SQL_INSERT_JOB_INSTANCE. END_DATE is set from LAST_UPDATED and START_DATE
    // from CREATED, and marker 16 selects the parent job as the row to copy.
    psJob.setLong(1, jobIDSeqNo);
    psJob.setString(2, deleted);
    psJob.setString(3, status);
    psJob.setLong(4, instance_id);
    psJob.setTimestamp(5, last_updated);
    psJob.setLong(6, parent_job_id);
    psJob.setString(7, xml_data_available);
    psJob.setString(8, rs.getString("XML_DATA_COMPRESSED"));
    psJob.setString(9, rs.getString("XML_DATA_CONTENT_TYPE"));

    storage_type = null;
    locator = null;
    if ("Y".equalsIgnoreCase(xml_data_available))
    {
      // STORAGE_TYPE will have a value of 'db' and the
      // DATA_LOCATOR column will contain the
      // actual DATA_ID from the XMLP_SCHED_DATA table.
      storage_type = "db";
      locator = Long.toString(dataIDSeqNo);
    }

    psJob.setString(10, storage_type);
    psJob.setString(11, locator);
    psJob.setString(12, "I");
    psJob.setTimestamp(13, created);
    psJob.setTimestamp(14, last_updated);
    psJob.setTimestamp(15, created);
    psJob.setLong(16, parent_job_id);

    outputTrace("Inserting into XMLP_SCHED_JOB table with JOB_ID=" + jobIDSeqNo + ", JOB_TYPE=I");
    psJob.executeUpdate();

    // These bindings stay on psOutput. The bursting path overrides only some of them for each
    // bursted row.
    psOutput.setLong(1, output_id);
    psOutput.setString(2, deleted);
    psOutput.setTimestamp(3, last_updated);
    psOutput.setTimestamp(4, created);

    psOutput.setString(5, doc_data_available);
    psOutput.setString(6, doc_data_compressed);
    psOutput.setString(7, doc_data_content_type);

    if ("Y".equalsIgnoreCase(doc_data_available))
    {
      dataIDSeqNo++;

      if (nDBType_10g == DB_DB2)
      {
        byteData = rs.getBytes("DOCUMENT_DATA");
        data = null;
      }
      else
      {
        data = rs.getBlob("DOCUMENT_DATA");
        byteData = null;
      }

      // XML data goes here as well as Doc data
      insertDataTable(psData, data, byteData, dataIDSeqNo, created);
    }

    psOutput.setString(8, status);
    psOutput.setLong(9, jobIDSeqNo);

    // For 11g, STORAGE_TYPE will have a value of 'db' and
    // the DOCUMENT_LOCATOR column will contain the
    // actual DATA_ID from the XMLP_SCHED_DATA table.
    storage_type = null;
    locator = null;

    if ("Y".equalsIgnoreCase(doc_data_available))
    {
      storage_type = "db";
      locator = Long.toString(dataIDSeqNo);
    }

    psOutput.setString(10, storage_type);
    psOutput.setString(11, locator);

    // A DB2 target receives an empty or missing parameter list as a typed NULL BLOB.
    if (nDBType_11g == DB_DB2)
    {
      if (byteOutputParameters == null || byteOutputParameters.length == 0)
      {
        psOutput.setNull(12, Types.BLOB);
      }
      else
      {
        psOutput.setObject(12, byteOutputParameters, Types.BLOB);
      }
    }
    else
    {
      psOutput.setBytes(12, byteOutputParameters);
    }

    // ----------------------------------------------------------------------------------------
    // Create delivery status records for all the outputs
    // to match what is seen in the delivery status table in the 10g schema.
    // Check to make sure the delivery's status is not set to 'N' (not started).
    if ("Y".equals(bursting))
    {
      // For a bursting parent job this output row is not inserted as it is.
      // createDeliveryTblRecordsForBursting writes one instance row and one output row per sent
      // delivery, reusing the values bound on psOutput and psJob. If the message lists no delivery
      // beyond not-started ones, nothing is written for this output.
      createDeliveryTblRecordsForBursting(psOutput,
                                              psJob,
                                              jobIDSeqNo,
                                              output_id,
                                              created,
                                              byteMessage,
                                              byteOutputParameters,
                                              byteNotificationParameters);
    }
    else
    {
      outputTrace("Inserting into XMLP_SCHED_OUTPUT table with OUTPUT_ID=" + output_id);

      psOutput.executeUpdate();

      createDeliveryTblRecordsNonBursting(psOutput,
                                          psJob,
                                          jobIDSeqNo,
                                          output_id,
                                          created,
                                          byteMessage,
                                          byteOutputParameters,
                                          byteNotificationParameters);
    }

    if (upgradeProgress != null)
    {
      curUpgradeRecordCount++;

      if (curUpgradeRecordCount == recordsPerStep)
      {
        curUpgradeRecordCount = 0;

        if (curIncrementsForThisMigrationStep < incrementsForThisMigrationStep)
        {
          curUpgradeRecordCount = 0;
          curIncrementsForThisMigrationStep++;
          curUpgradeCount++;
          upgradeProgress.incCurrentCount(1);
        }
      }
    }
  }

  psData.close();
  psJob.close();
  psOutput.close();
  psSelJob.close();
  rs.close();
  st.close();

  if (upgradeProgress != null)
  {
    int diff = incrementsForThisMigrationStep - curIncrementsForThisMigrationStep;
    if (diff > 0)
    {
      upgradeProgress.incCurrentCount(diff);
      curUpgradeCount += diff;
    }
  }
}

/**
 * Writes one XMLP_SCHED_DELIVERY row per delivery recorded in the 10g output MESSAGE, walking
 * dstatus0, dstatus1 and onward until the first missing index. Statuses mapped to 'N' are skipped.
 * The matching d_method key is read from the job's notification parameters, and a missing one ends
 * the walk. Each row's parameters start from the output parameters, add the channel's 10g keys
 * without their index, and carry output_id. Both timestamps are the output's CREATED.
 */
private void createDeliveryTblRecordsNonBursting(PreparedStatement psOutput,
                                                 PreparedStatement psJob,
                                                 long parent_job_id,
                                                 long output_id,
                                                 Timestamp created,
                                                 byte[] byteMessage,
                                                 byte[] byteOutputParameters,
                                                 byte[] byteNotificationParameters)
  throws IOException, SQLException
{
  String status = null;
  String del_method = null;

  Properties propsMessage = new Properties();
  Properties propsNotParms = new Properties();
  Properties propsTarget = null;

  ByteArrayOutputStream out = null;
  byte[] bytes = null;

  PreparedStatement ps = null;

  outputTrace("Create records in XMLP_SCHED_DELIVERY for OUTPUT_ID=" + output_id);

  // Null bytes leave the list empty, so with no MESSAGE the loop ends at once and no row is
  // written.
  if (byteMessage != null)
      propsMessage.load(new ByteArrayInputStream(byteMessage));

  if (byteNotificationParameters != null)
      propsNotParms.load(new ByteArrayInputStream(byteNotificationParameters));

  int i=0;
  while(true)
  {
    status = propsMessage.getProperty("dstatus" + i);
    if (status == null)
      break;

    status = getDeliveryStatus(status);

    // Don't add records for deliveries which have not been sent
    if ("N".equals(status))
    {
      i++;
      continue;
    }

    // Reloaded for every delivery, so keys from one channel do not carry into the next row.
    propsTarget = new Properties();
    if (byteOutputParameters != null)
      propsTarget.load(new ByteArrayInputStream(byteOutputParameters));

    // The delivery index in MESSAGE must match the method index in the notification parameters.
    del_method = propsNotParms.getProperty("d_method" + i);
    if (del_method == null)
      break;

    if (del_method.startsWith(DELIVERY_METHOD_EMAIL))
    {
      createDeliveryTblEmailProps(propsNotParms, i, propsTarget);
    }
    else if (del_method.startsWith(DELIVERY_METHOD_PRINTER))
    {
      createDeliveryTblPrinterProps(propsNotParms, i, propsTarget);
    }
    else if (del_method.startsWith(DELIVERY_METHOD_FAX))
    {
      createDeliveryTblFAXProps(propsNotParms, i, propsTarget);
    }
    else if (del_method.startsWith(DELIVERY_METHOD_FTP))
    {
      createDeliveryTblFTPProps(propsNotParms, i, propsTarget);
    }
    else if (del_method.startsWith(DELIVERY_METHOD_WEBDAV))
    {
      createDeliveryTblWEBDAVProps(propsNotParms, i, propsTarget);
    }
    else
    {
      // Skip unsupported delivery methods
      i++;
      continue;
    }

    propsTarget.setProperty("output_id", Long.toString(output_id));

    out = new ByteArrayOutputStream();
    propsTarget.store(out, "");
    bytes = out.toByteArray();

    // Prepared on the first row that needs it and closed at the end, so an output with no
    // deliveries prepares nothing.
    if (ps == null)
      ps = c11g.prepareStatement(SQL_INSERT_DELIVERY_TABLE);

    // querySequenceNumbers does not read a delivery counter, so delivery IDs count from 1 in each
    // run.
    deliveryIDSeqNo++;
    outputTrace("Inserting record into XMLP_SCEHD_DELIVERY table with DELIVERY_ID=" + deliveryIDSeqNo);

    ps.setLong(1, deliveryIDSeqNo);
    ps.setLong(2, output_id);
    ps.setTimestamp(3, created);
    ps.setTimestamp(4, created);
    ps.setString(5, status);
    ps.setBytes(6, bytes);

    ps.executeUpdate();

    out.close();

    i++;
  }

  if (ps != null)
    ps.close();
}

/**
 * For each sent delivery of a bursting output, writes a JOB_TYPE 'B' job row copied from the
 * instance job, an output row and a delivery row. The first delivery keeps the 10g OUTPUT_ID, and
 * later ones take new IDs from outputIDSeqNo. The values bound on psJob and psOutput in
 * migrateOutputTable are reused, with only the markers set below changed. So this must be called
 * right after the instance row was inserted with those bindings.
 */
private void createDeliveryTblRecordsForBursting(PreparedStatement psOutput,
                                                 PreparedStatement psJob,
                                                 long instance_job_id,   // parent/child job
                                                 long output_id,
                                                 Timestamp created,
                                                 byte[] byteMessage,
                                                 byte[] byteOutputParameters,
                                                 byte[] byteNotificationParameters)
  throws IOException, SQLException
{
  String status = null;

  String bursting_del_type = null;       // bursting delivery type
  String bursting_key_val = null;        // bursting key value

  Properties propsMessage = new Properties();
  Properties propsNotParms = new Properties();
  Properties propsTarget = null;

  ByteArrayOutputStream out = null;
  byte[] bytes = null;

  PreparedStatement ps = null;

  outputTrace("Create records in XMLP_SCHED_DELIVERY for bursted report, JOB ID=" + instance_job_id);

  if (byteMessage != null)
      propsMessage.load(new ByteArrayInputStream(byteMessage));

  if (byteNotificationParameters != null)
      propsNotParms.load(new ByteArrayInputStream(byteNotificationParameters));

  int i=0;
  while(true)
  {
    status = propsMessage.getProperty("dstatus" + i);
    if (status == null)
      break;

    status = getDeliveryStatus(status);

    // Don't add records for deliveries which have not been sent
    if ("N".equals(status))
    {
      i++;
      continue;
    }

    propsTarget = new Properties();
    if (byteOutputParameters != null)
      propsTarget.load(new ByteArrayInputStream(byteOutputParameters));


    // ---------------------------------------------------------------------------------
    // First we create an output record in the 11g schema per bursted report if
    // this job is a bursting job.
    //
    // We create a new instance of the job as well so
    // the new bursted report job will have a valid job id
    // represented in the JOB_ID column of XMLP_SCHED_OUTPUT.

    // Create instance of job for each bursted report.
    jobIDSeqNo++;

    outputTrace("Inserting into XMLP_SCHED_JOB table with JOB_ID=" + jobIDSeqNo + ", JOB_TYPE=B");
    psJob.setLong(1, jobIDSeqNo);
    // DELETED, STATUS, the timestamps, compression, content type and STORAGE_TYPE keep the
    // instance row's bindings. Marker 16 copies the remaining columns from that instance row.
    psJob.setLong(4, 1);                  // instance id
    psJob.setLong(6, instance_job_id);    // Set PARENT_JOB_ID 
    psJob.setString(7, "N");              // set XML_DATA_AVAILABLE to 'N'
    psJob.setNull(11, Types.VARCHAR);     // DATA_LOCATOR
    psJob.setString(12, "B");             // JOB_TYPE value of 'B' = bursted report
    psJob.setLong(16, instance_job_id);   // Copy the remaining columns from the job instance

    psJob.executeUpdate();

    // Example: with outputIDSeqNo at 500, deliveries 0, 1 and 2 get the 10g OUTPUT_ID, 501 and
    // 502.
    if (i > 0)
    {
      outputIDSeqNo++;
      output_id = outputIDSeqNo;
    }

    outputTrace("Inserting into XMLP_SCHED_OUTPUT table with OUTPUT_ID=" + output_id);

    // Uses output_id passed in unless we are processing a delivery
    // after the 1st delivery entry.  Then a new output_id is
    // created.
    propsTarget.setProperty("job_id", Long.toString(jobIDSeqNo));
    propsTarget.setProperty("output_id", Long.toString(output_id));
    propsTarget.setProperty("instance_id", "1");

    // bdtype and bdkey are per-delivery keys in MESSAGE; the key value is kept as
    // BURSTING_KEY_VALUE.
    bursting_del_type = propsMessage.getProperty("bdtype" + i);   // Bursting Delivery Type
    bursting_key_val = propsMessage.getProperty("bdkey" + i);     // Bursting Key Value

    if (bursting_key_val != null)
      propsTarget.setProperty("BURSTING_KEY_VALUE", bursting_key_val);

    out = new ByteArrayOutputStream();
    propsTarget.store(out, "");
    bytes = out.toByteArray();

    // Bursted output rows hold no document: DOCUMENT_DATA_AVAILABLE is 'N' and the locator NULL,
    // while OUTPUT_PARAMETERS carries the job, output and instance IDs.
    psOutput.setLong(1, output_id);
    psOutput.setString(5, "N");
    psOutput.setLong(9, jobIDSeqNo);
    psOutput.setNull(11, Types.VARCHAR);
    psOutput.setBytes(12, bytes);

    psOutput.executeUpdate();

    out.close();

    // ---------------------------------------------------------------------------------
    // Add the record to the delivery status table
    if (bursting_del_type != null)
    {
      // make sure the same string is used to save to database
      String upperDelType = bursting_del_type.toUpperCase();

      propsTarget.setProperty("d_method", upperDelType);
      propsTarget.setProperty("DEL_CHANNEL", upperDelType);
    }

    propsTarget.setProperty("output_id", Long.toString(output_id));

    out = new ByteArrayOutputStream();
    propsTarget.store(out, "");
    bytes = out.toByteArray();

    if (ps == null)
      ps = c11g.prepareStatement(SQL_INSERT_DELIVERY_TABLE);

    deliveryIDSeqNo++;
    outputTrace("Inserting record into XMLP_SCEHD_DELIVERY table with DELIVERY_ID=" + deliveryIDSeqNo);

    ps.setLong(1, deliveryIDSeqNo);
    ps.setLong(2, output_id);
    ps.setTimestamp(3, created);
    ps.setTimestamp(4, created);
    ps.setString(5, status);
    ps.setBytes(6, bytes);

    ps.executeUpdate();

    out.close();

    i++;
  }

  if (ps != null)
    ps.close();
}

/**
 * Maps a 10g status word, in any case, to one letter: nstarted N, success S, failed F, canceled C.
 * Any other word gives "", which callers do not skip, so such a delivery is stored with an empty
 * status. statusIn must be non-null; callers stop before a missing one.
 */
private String getDeliveryStatus(String statusIn)
{
  String status = statusIn.toLowerCase();

  if ("nstarted".equals(status))
    status = "N";
  else if ("success".equals(status))
    status = "S";
  else if ("failed".equals(status))
    status = "F";
  else if ("canceled".equals(status))
    status = "C";
  else
    status = "";

  return status;
}

/**
 * Sets channel EMAIL and copies the email fields for this index under their 10g names without the
 * index; "d_emaild_to0" becomes "d_emaild_to". Absent fields are left out.
 */
private void createDeliveryTblEmailProps(Properties propsNotParms, int iPropIdx, Properties propsTarget)
{
  String[] propNames10g =
  {
    "d_emaild_from",
    "d_emaild_to",
    "d_emaild_subject",
    "d_emaild_cc",
    "d_emaild_replyto",
    "d_emaild_body"
  };

  propsTarget.setProperty("d_method", "EMAIL");
  propsTarget.setProperty("DEL_CHANNEL", "EMAIL");

  createDeliveryTblProps(propNames10g, propsNotParms, iPropIdx, propsTarget);
}

/**
 * Sets channel PRINT and copies the printer fields for this index under their unindexed 10g names.
 */
private void createDeliveryTblPrinterProps(Properties propsNotParms, int iPropIdx, Properties propsTarget)
{
  String[] propNames10g =
  {
    "d_printerd_p_gname",   // printergroup
    "d_printerd_p_name",    // printername
    "d_printerd_copy",      // copies
    "d_printerd_side",      // sides
    "d_printerd_tray",      // tray
    "d_printerd_pranges"    // printrangs
  };

  propsTarget.setProperty("d_method", "PRINT");
  propsTarget.setProperty("DEL_CHANNEL", "PRINT");

  createDeliveryTblProps(propNames10g, propsNotParms, iPropIdx, propsTarget);
}

/**
 * Sets channel FAX and copies the fax server and number under their unindexed names.
 */
private void createDeliveryTblFAXProps(Properties propsNotParms, int iPropIdx, Properties propsTarget)
{
  String[] propNames10g =
  {
    "d_faxd_server",     // fax server
    "d_faxd_number",     // fax number
  };

  propsTarget.setProperty("d_method", "FAX");
  propsTarget.setProperty("DEL_CHANNEL", "FAX");

  createDeliveryTblProps(propNames10g, propsNotParms, iPropIdx, propsTarget);
}

/**
 * Sets channel FTP, copies the FTP fields, and adds the remote directory and file name, split at
 * the last slash of either kind.
 */
private void createDeliveryTblFTPProps(Properties propsNotParms, int iPropIdx, Properties propsTarget)
{
  String[] propNames10g =
  {
    "d_ftpd_server",      // server
    "d_ftpd_username",    // username
    "d_ftpd_password",    // password
    "d_ftpd_to",          // remote path and filename
    "d_ftpsftp"           // sftp
  };

  propsTarget.setProperty("d_method", "FTP");
  propsTarget.setProperty("DEL_CHANNEL", "FTP");

  createDeliveryTblProps(propNames10g, propsNotParms, iPropIdx, propsTarget);

  // Need to parse d_ftpd_to here into d_ftpd_remote_dir and d_ftpd_remote_file
  String delivery_to = propsNotParms.getProperty("d_ftpd_to" + iPropIdx);
  // Example: out\r.pdf gives d_ftpd_remote_dir "out" and d_ftpd_remote_file "r.pdf". With no slash
  // neither key is added, while the combined d_ftpd_to stays in either case.
  if (delivery_to != null)
  {
    int lastFwdSlashIdx = delivery_to.lastIndexOf("/");
    int lastBkwdSlashIdx = delivery_to.lastIndexOf("\\");
    int idx = lastFwdSlashIdx;

    if (idx < lastBkwdSlashIdx)
      idx = lastBkwdSlashIdx;

    if (idx > -1)
    {
      String deliveryPath = delivery_to.substring(0, idx);
      String deliveryFilename = delivery_to.substring(idx+1);
      propsTarget.setProperty("d_ftpd_remote_dir", deliveryPath);
      propsTarget.setProperty("d_ftpd_remote_file", deliveryFilename);
    }
  }
}

/**
 * Sets channel WEBDAV, copies the WebDAV fields including the auth type, and splits the combined
 * target the same way as FTP.
 */
private void createDeliveryTblWEBDAVProps(Properties propsNotParms, int iPropIdx, Properties propsTarget)
{
  String[] propNames10g =
  {
    "d_webdavd_server",       // server
    "d_webdavd_username",     // username
    "d_webdavd_password",     // password
    "d_webdavd_to",           // remote path and filename
    "d_webdavd_auth"          // auth type
  };

  propsTarget.setProperty("d_method", "WEBDAV");
  propsTarget.setProperty("DEL_CHANNEL", "WEBDAV");

  createDeliveryTblProps(propNames10g, propsNotParms, iPropIdx, propsTarget);

  // Need to parse d_webdavd_to here into d_webdavd_remote_dir and d_webdavd_remote_file
  String delivery_to = propsNotParms.getProperty("d_webdavd_to" + iPropIdx);
  if (delivery_to != null)
  {
    int lastFwdSlashIdx = delivery_to.lastIndexOf("/");
    int lastBkwdSlashIdx = delivery_to.lastIndexOf("\\");
    int idx = lastFwdSlashIdx;

    if (idx < lastBkwdSlashIdx)
      idx = lastBkwdSlashIdx;

    if (idx > -1)
    {
      String deliveryPath = delivery_to.substring(0, idx);
      String deliveryFilename = delivery_to.substring(idx+1);
      propsTarget.setProperty("d_webdavd_remote_dir", deliveryPath);
      propsTarget.setProperty("d_webdavd_remote_file", deliveryFilename);
    }
  }
}

/**
 * Copies each listed field for index iPropIdx, dropping the index from the key. Absent values are
 * skipped rather than written empty, unlike in create11gPropsFrom10g.
 */
private void createDeliveryTblProps(String[] propertyNames10g,
                                    Properties sourceProps,
                                    int iPropIdx,
                                    Properties propsTarget)
{
  int len = propertyNames10g.length;
  for(int i=0; i<len; i++)
  {
    String propValue = sourceProps.getProperty(propertyNames10g[i] + iPropIdx);

    if (propValue != null)
    {
      propsTarget.setProperty(propertyNames10g[i], propValue);
    }
  }
}

/**
 * Writes one payload row from bytes if given, else from a Blob, else as NULL. DATA_SIZE and
 * CHUNK_SIZE are both the byte length, so the payload is one chunk; a NULL payload has length 0.
 * The Blob's stream is bound with setBlob and closed only after executeUpdate, because the driver
 * reads it during the update.
 */
private void insertDataTable(PreparedStatement psData,
                             Blob blob,
                             byte[] bytes,
                             long dataIDSeqNo,
                             Timestamp datetime)
    throws SQLException, IOException
{
  long dataLen = 0;
  InputStream is = null;

  outputTrace("Inserting into XMLP_SCHED_DATA table with DATA_ID=" + dataIDSeqNo);

  psData.setLong(1, dataIDSeqNo);
  psData.setTimestamp(2, datetime);
  psData.setTimestamp(3, datetime);

  if (bytes != null)
  {
    dataLen = bytes.length;

    // Byte arrays go to a DB2 target as a BLOB-typed object and to other targets through setBytes.
    if (nDBType_11g == DB_DB2)
      psData.setObject(6, bytes, Types.BLOB);
    else
      psData.setBytes(6, bytes);
  }
  else if (blob != null)
  {
    dataLen = blob.length();
    is = blob.getBinaryStream();
    psData.setBlob(6, is);
  }
  else
  {
    psData.setNull(6, Types.BLOB);
  } 

  psData.setLong(4, dataLen);
  psData.setLong(5, dataLen);

  psData.executeUpdate();

  if (is != null)
    is.close();
}

/**
 * Must run after all rows are migrated, since it records the final values of the job, output, data
 * and delivery counters as JOB_ID_SEQ, OUTPUT_ID_SEQ, DATA_ID_SEQ and DELIVERY_ID_SEQ.
 */
private void migrateSequenceTable() throws SQLException
{
  outputTblMsg("SEQUENCE");

  PreparedStatement psSeq = c11g.prepareStatement(SQL_INSERT_SEQUENCE_TABLE);

  String seqName = null;
  long seqNo = 0;

  // Insert the sequence values
  for(int i=0; i<4; i++)
  {
    switch(i)
    {
      case 0:
        seqName = "JOB_ID_SEQ";
        seqNo = jobIDSeqNo;
        break;
      case 1:
        seqName = "OUTPUT_ID_SEQ";
        seqNo = outputIDSeqNo;
        break;
      case 2:
        seqName = "DATA_ID_SEQ";
        seqNo = dataIDSeqNo;
        break;
      case 3:
        seqName = "DELIVERY_ID_SEQ";
        seqNo = deliveryIDSeqNo;
        break;
    }

    psSeq.setString(1, seqName);

    // Round the current sequence number up to the next multiple of 1000
    // so new IDs start beyond the ones already in use.
    long newSeqNo = 0;
    // Integer division gives the first multiple of 1000 strictly above seqNo. 1234 gives
    // (2234/1000)*1000 = 2000, 1000 gives 2000, and 999 gives 1000.
    if (seqNo == 0)
      newSeqNo = 0;
    else
      newSeqNo = ((seqNo + 1000) / 1000) * 1000;

    psSeq.setLong(2, newSeqNo);
    outputTrace("Inserting into SEQUENCE table (" + seqName + "=" + newSeqNo + ")");
    psSeq.executeUpdate();
  }

  psSeq.close();
}

/**
 * Seeds the job and output counters from the 10g SEQUENCE table, then raises each to the table's
 * highest ID, so new instance and output IDs start above every existing one. Example: JOB_ID_SEQ
 * 150 with max JOB_ID 162 gives 162, and the first instance row gets 163. The max over an empty
 * table is NULL, which getLong reads as 0, leaving the counter unchanged. The data and delivery
 * counters are not seeded here.
 */
private void getMaxSequenceNumbers()
  throws SQLException
{
  String sql = null;
  Statement st = null;
  ResultSet rs = null;


  long max = 0;

  // Start from the sequence numbers stored in the 10g SEQUENCE table.
  querySequenceNumbers();

  // Get the maximum JOB_ID value from the 10g job table.
  // This is a safety measure in case the JOB_ID_SEQ sequence
  // is out of sync w/ the real highest job ID value in the table
  // when the migration utility is run.
  outputTrace("Select max JOB_ID from XMLP_SCHED_JOB table.");

  sql = "select max(JOB_ID) from XMLP_SCHED_JOB";
  st = c10g.createStatement();
  rs = st.executeQuery(sql);

  if (rs.next())
  {
    max = rs.getLong(1);
    if (max > jobIDSeqNo)
    {
      jobIDSeqNo = max;
    }
  }

  st.close();

  // Get the maximum OUTPUT_ID value from the 10g output table.
  // This is a safety measure in case the OUTPUT_ID_SEQ sequence
  // is out of sync w/ the real highest output ID value in the table
  // when the migration utility is run.
  outputTrace("Select max OUTPUT_ID from XMLP_SCHED_OUTPUT table.");

  sql = "select max(OUTPUT_ID) from XMLP_SCHED_OUTPUT";
  st = c10g.createStatement();
  rs = st.executeQuery(sql);

  if (rs.next())
  {
    max = rs.getLong(1);
    if (max > outputIDSeqNo)
    {
      outputIDSeqNo = max;
    }
  }

  st.close();
}

/**
 * Reads every SEQUENCE row, matching names case-insensitively. JOB_ID_SEQ and OUTPUT_ID_SEQ set
 * the counters, a DELIVERY_ID_SEQ row sets bMigrationDone, and other names are ignored. If a name
 * repeats, the last row read wins.
 */
private void querySequenceNumbers()
  throws SQLException

{
  outputTrace("Selecting records from 10g SEQUENCE table.");

  Statement st = c10g.createStatement();
  ResultSet rs = st.executeQuery("select SEQ_NAME, SEQ_COUNT from SEQUENCE");

  String seqName = null;

  while(rs.next())
  {
    seqName = rs.getString("SEQ_NAME");
    long seqCount = rs.getLong("SEQ_COUNT");

    if ("JOB_ID_SEQ".equalsIgnoreCase(seqName))
    {
      jobIDSeqNo = seqCount;
    }
    else if ("OUTPUT_ID_SEQ".equalsIgnoreCase(seqName))
    {
      outputIDSeqNo = seqCount;
    }
    else if ("DELIVERY_ID_SEQ".equalsIgnoreCase(seqName))
    {
      // If DELIVERY_ID_SEQ exists, it is assumed that the
      // 10g data has already been migrated.
      bMigrationDone = true;
    }
  }
  st.close();
}

/**
 * Rebuilds QRTZ_JOB_DETAILS, then copies the other Quartz tables unchanged in list order.
 * Afterwards every trigger's PRIORITY is set to 5, and each 11g job whose JOB_ID matches a paused
 * trigger's TRIGGER_NAME is marked 'P'. Job rows from migrateJobsTable that match no paused
 * trigger keep the 'H' status given there.
 */
private void migrateQuartzTables()
  throws SQLException,
         IOException
{
  migrateQuartzJobDetailsTable();

  // Copy the remaining QUARTZ tables
  int nCount = tableNames_quartz.length;
  for(int i=0; i<nCount; i++)
  {
    if ("QRTZ_JOB_DETAILS".equals(tableNames_quartz[i]) == false)
    {
      copyTable(tableNames_quartz[i]);
    }
  }

  executeUpdate("update QRTZ_TRIGGERS set PRIORITY = 5");

  // PAUSED triggers remain paused once the migration is complete.
  executeUpdate("update XMLP_SCHED_JOB set STATUS = 'P' " +
                "where JOB_ID in(select TRIGGER_NAME from QRTZ_TRIGGERS where TRIGGER_STATE = 'PAUSED')");

  if (debug2)
  {
    // When needing to invoke all of the active triggers,
    // set all of the CRON expressions to this, and set the
    // NEXT_FIRE_TIME of the TRIGGERS to 1.
    executeUpdate("update QRTZ_CRON_TRIGGERS set CRON_EXPRESSION = '0 11 00/1 * * ? *'");
    executeUpdate("update QRTZ_TRIGGERS set NEXT_FIRE_TIME = 1");
  }
}

/**
 * Rebuilds QRTZ_JOB_DETAILS rather than copying it. JOB_CLASS_NAME is replaced by the 11g job
 * class, and JOB_DATA is a Java-serialized JobDataMap built from the migrated 11g job row.
 * JOB_NAME must parse as a number, the job ID, or parseLong throws. Details whose job is not in
 * the 11g XMLP_SCHED_JOB are not inserted, so this must run after migrateJobsTable. A NULL
 * parameter column counts as an empty property list.
 */
private void migrateQuartzJobDetailsTable()
  throws SQLException,
         IOException
{
  Properties props = new Properties();
  boolean bJobFound = false;
  String jobName = null;
  long jobId = 0;
  String jobGroup = null;
  String description = null;
  ResultSet rsSelJob = null;

  String JOB_CLASS_NAME = "oracle.xdo.service.scheduling.impl.quartz.QuartzJob";

  byte[] byteDeliveryParameters = null;
  byte[] byteNotificationParameters = null;

  Blob deliveryParameters = null;
  Blob notificationParameters = null;

  InputStream isNotificationParameters = null;
  InputStream isDeliveryParameters = null;

  String shared_option = null;
  String user_job_name = null;

  outputTblMsg("QRTZ_JOB_DETAILS");

  Statement st10g = c10g.createStatement();
  ResultSet rs = st10g.executeQuery("select * from QRTZ_JOB_DETAILS");

  // Looks up the migrated 11g job, so JOB_DATA is built from the converted parameters rather than
  // the 10g columns.
  PreparedStatement psSelJob = c11g.prepareStatement("select DELIVERY_PARAMETERS, NOTIFICATION_PARAMETERS," +
                                                     " USER_JOB_NAME, SHARED_OPTION from XMLP_SCHED_JOB where JOB_ID=?");

  PreparedStatement ps11g =
    c11g.prepareStatement(SQL_INSERT_QRTZ_JOB_DETAILS);

  while(rs.next())
  {
    jobName = rs.getString("JOB_NAME");
    jobGroup = rs.getString("JOB_GROUP");
    description = rs.getString("DESCRIPTION");

    boolean isDurable = rs.getBoolean("IS_DURABLE");
    boolean isVolatile = rs.getBoolean("IS_VOLATILE");
    boolean isStateful = rs.getBoolean("IS_STATEFUL");
    boolean requestsRecovery = rs.getBoolean("REQUESTS_RECOVERY");

    jobGroup = rs.getString("JOB_GROUP");

    // Markers 1 to 8 are bound before the job lookup. When no job is found nothing is inserted,
    // and the next row rebinds them.
    ps11g.setString(1, jobName);
    ps11g.setString(2, jobGroup);
    ps11g.setString(3, description);
    ps11g.setString(4, JOB_CLASS_NAME);
    ps11g.setBoolean(5, isDurable);
    ps11g.setBoolean(6, isVolatile);
    ps11g.setBoolean(7, isStateful);
    ps11g.setBoolean(8, requestsRecovery);

    jobId = Long.parseLong(jobName);
    psSelJob.setLong(1, jobId);
    rsSelJob = psSelJob.executeQuery();

    // Get the delivery and notification parameters from the
    // XMLP_SCHED_JOB table to create the JobDataMap column in
    // the QRTZ_JOB_DETAILS table.
    bJobFound = false;
    if (rsSelJob.next())
    {
      bJobFound = true;

      isNotificationParameters = null;
      isDeliveryParameters = null;

      // The 11g parameter columns are read as bytes on a DB2 target and as Blob streams otherwise.
      if (nDBType_11g == DB_DB2)
      {
        byteNotificationParameters = rsSelJob.getBytes("NOTIFICATION_PARAMETERS");
        if (byteNotificationParameters != null)
          isNotificationParameters = new ByteArrayInputStream(byteNotificationParameters);

        byteDeliveryParameters = rsSelJob.getBytes("DELIVERY_PARAMETERS");
        if (byteDeliveryParameters != null)
          isDeliveryParameters = new ByteArrayInputStream(byteDeliveryParameters);
      }
      else
      {
        notificationParameters = rsSelJob.getBlob("NOTIFICATION_PARAMETERS");
        if (notificationParameters != null)
        {
          isNotificationParameters = notificationParameters.getBinaryStream();
        }

        deliveryParameters = rsSelJob.getBlob("DELIVERY_PARAMETERS");
        if (deliveryParameters != null)
          isDeliveryParameters = deliveryParameters.getBinaryStream();
      }

      shared_option = rsSelJob.getString("SHARED_OPTION");
      user_job_name = rsSelJob.getString("USER_JOB_NAME");

      // Creates the output properties (including CONTROL_XML)
      props = createOutputProperties(isNotificationParameters,
                                     isDeliveryParameters,
                                     user_job_name,
                                     shared_option,
                                     null);

      // set the job id as well
      props.setProperty("jobid", jobName);

      if (isNotificationParameters != null)
        isNotificationParameters.close();

      if (isDeliveryParameters != null)
        isDeliveryParameters.close();

      // Serialize the above Properties object
      JobDataMap jdm = new JobDataMap();
      jdm.putAll(props);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(jdm);
      byte[] byteJD = baos.toByteArray();

      if (byteJD == null)
        ps11g.setNull(9, Types.BLOB);
      else if (nDBType_11g == DB_DB2)
        ps11g.setObject(9, byteJD, Types.BLOB);
      else
        ps11g.setBytes(9, byteJD);

      oos.close();
      baos.close();
    }
    rsSelJob.close();

    if (bJobFound)
      ps11g.executeUpdate();
  }

  rs.close();
  st10g.close();
  ps11g.close();
  psSelJob.close();
}

/**
 * Copies every row of a table from 10g to 11g with an insert generated from the 10g result-set
 * metadata. Columns keep their 10g names, so the 11g table must have each of them. Values are
 * written by JDBC type: BIT as boolean, the integer and decimal types through getLong, TIMESTAMP
 * and DATE as timestamps, BLOB and LONGVARBINARY as binary, anything else as a string.
 */
private void copyTable(String tblName)
    throws SQLException, IOException
{
  String[] colNames         = new String[MAX_COLUMN_COUNT];
  int[] colTypes            = new int[MAX_COLUMN_COUNT];

  String[] blobColNames     = new String[MAX_COLUMN_COUNT];
  int[] blobColTypes        = new int[MAX_COLUMN_COUNT];

  outputTblMsg(tblName);

  Statement st10g = c10g.createStatement();
  ResultSet rs10g = st10g.executeQuery("select * from " + tblName);

  ResultSetMetaData rsmd = rs10g.getMetaData();
  int nColCount = rsmd.getColumnCount();
  int idx = 0;
  String columnName = null;
  int nBlobs = 0;

  // Determine the set of column names and types
  for(int i=0; i<nColCount; i++)
  {
    // Example: for columns A VARCHAR, B BLOB and C BIGINT, A goes to slot 0, B to the blob list
    // and C to slot 2-1 = 1. B is then appended at slot 2, giving the order A, C, B.
    idx = i + 1;
    int columnType = rsmd.getColumnType(idx);
    columnName = rsmd.getColumnName(idx);

    // All BLOB types will go into the last BLOB array
    if (columnType == Types.BLOB || columnType == Types.LONGVARBINARY)
    {
      blobColNames[nBlobs] = columnName;
      blobColTypes[nBlobs++] = columnType;
    }
    else
    {
      // colName|Type[] array will contain all LOB types after the non-LOB types
      colNames[i - nBlobs] = columnName;
      colTypes[i - nBlobs] = columnType;
    }
  }

  // Copy in the BLOB values into the colNames|Types array starting at the end of non-LOB columns
  // This is done to allow the ps.setObject/Bytes() to be set last at the end of the PreparedStatement
  // values
  int nCount = nColCount - nBlobs;
  for(int i=0; i<nBlobs; i++, nCount++)
  {
    colNames[nCount] = blobColNames[i];
    colTypes[nCount] = blobColTypes[i];
  }

  // Build SQL INSERT statement based off column names
  StringBuffer sqlInsert = new StringBuffer();
  sqlInsert.append("insert into ");
  sqlInsert.append(tblName);
  sqlInsert.append(" (");

  // Columns and markers use the reordered arrays, so marker i+1 below always matches colNames[i].
  for(int i=0; i<nColCount; i++)
  {
    if (i > 0)
      sqlInsert.append(",");

    sqlInsert.append(colNames[i]);
  }

  sqlInsert.append(") values (");

  for(int i=0; i<nColCount; i++)
  {
    if (i == 0)
      sqlInsert.append("?");
    else
      sqlInsert.append(",?");
  }

  sqlInsert.append(")");

  PreparedStatement ps11g = c11g.prepareStatement(sqlInsert.toString());

  // Copy values from 10g to 11g schema tables
  while(rs10g.next())
  {
    // Values are read by column name, so the reordering does not change which value goes to which
    // marker.
    for(int i=0; i<nColCount; i++)
    {
      switch(colTypes[i])
      {
        case Types.BIT:
          ps11g.setBoolean(i+1, rs10g.getBoolean(colNames[i]));
          break;

        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
          ps11g.setLong(i+1, rs10g.getLong(colNames[i]));
          break;

        case Types.TIMESTAMP:
        case Types.DATE:
          ps11g.setTimestamp(i+1, rs10g.getTimestamp(colNames[i]));
          break;

        case Types.BLOB:
        case Types.LONGVARBINARY:
          {
            InputStream is = null;

            // A DB2 source yields byte arrays, bound as a BLOB object for a DB2 target or with
            // setBytes otherwise. Other sources stream the Blob through setBlob.
            if (nDBType_10g == DB_DB2)
            {
              byte[] byteData = rs10g.getBytes(colNames[i]);
              if (byteData != null)
              {
                if (nDBType_11g == DB_DB2)
                  ps11g.setObject(i+1, byteData, Types.BLOB);
                else
                  ps11g.setBytes(i+1, byteData);
              }
              else
              {
                ps11g.setNull(i+1, Types.BLOB);
              }
            }
            else
            {
              Blob blobData = rs10g.getBlob(colNames[i]);
              if (blobData != null)
                is = blobData.getBinaryStream();

              if (is != null)
                ps11g.setBlob(i+1, is);
              else
                ps11g.setNull(i+1, Types.BLOB);
            }
          }

          break;

        default:
          ps11g.setString(i+1, rs10g.getString(colNames[i]));
          break;
      }
    }

    outputTrace("Inserting record into 11g table " + tblName);
    ps11g.executeUpdate();
  }

  ps11g.close();
  rs10g.close();
  st10g.close();
}

/**
 * Maps a MIME type to the short format names used in 11g; e.g. "application/pdf" gives "pdf". The
 * text types match by prefix, so "text/html; charset=UTF-8" gives "html". A zip becomes "html",
 * msword becomes "rtf", and unknown types pass through unchanged. null returns null.
 */
private String convertDocContentType(String docContentTypeIn)
{
  String docContentType = null;

  if (docContentTypeIn == null)
    return null;

  if ("application/pdf".equals(docContentTypeIn))
    docContentType = "pdf";
  else if ("application/zip".equals(docContentTypeIn))
    docContentType = "html";            // or "zip"
  else if ("application/msword".equals(docContentTypeIn))
    docContentType = "rtf";             // or "doc"
  else if ("application/vnd.ms-excel".equals(docContentTypeIn))
    docContentType = "excel";
  else if ("application/vnd.ms-powerpoint".equals(docContentTypeIn))
    docContentType = "ppt";
  else if ("application/x-shockwave-flash".equals(docContentTypeIn))
    docContentType = "Flash";
  else if ("message/rfc822".equals(docContentTypeIn))
    docContentType = "mhtml";
  else if (docContentTypeIn.startsWith("text/html"))
    docContentType = "html";
  else if (docContentTypeIn.startsWith("text/plain"))
    docContentType = "text";
  else if (docContentTypeIn.startsWith("text/xml"))
    docContentType = "xml";
  else
    docContentType = docContentTypeIn;

  return docContentType;
}

private String getOutputFormat(PreparedStatement ps, long nJobId) throws SQLException
{
  String outputFormat = null;

  ps.setLong(1, nJobId);

  ResultSet rs = ps.executeQuery();
  if (rs.next())
  {
    outputFormat = convertDocContentType(rs.getString("DOCUMENT_DATA_CONTENT_TYPE"));
  }

  rs.close();

  return outputFormat;
}

/**
 * Moves START_DATE to the cron expression's minute and hour, keeping its date and seconds, and
 * pushes it one day forward if that lands before the original. Only six-field expressions are
 * used. A non-numeric minute or hour, such as "*" or "0/15", leaves that field as it was. Example:
 * start 14:30 with cron "0 15 9 * * ?" gives 09:15 the same day, which is earlier, so the result
 * is 09:15 the next day. start_date must be non-null when the cron has six fields.
 */
private Timestamp resetTimeInStartDate(Timestamp start_date, String cron)
{
  Timestamp new_start = start_date;

  if (cron == null || cron.length() == 0)
    return start_date;

  StringTokenizer tokens = new StringTokenizer(cron, " ");
  int nCount = tokens.countTokens();

  if (nCount == 6)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(start_date);

    // seconds
    tokens.nextToken();
    String min = tokens.nextToken();
    String hour = tokens.nextToken();

    int iValue;

    try
    {
      iValue = Integer.parseInt(min);
      cal.set(Calendar.MINUTE, iValue);
    }
    catch(NumberFormatException ex)
    {
      // ignore
    }

    try
    {
      iValue = Integer.parseInt(hour);
      cal.set(Calendar.HOUR_OF_DAY, iValue);
    }
    catch(NumberFormatException ex)
    {
      // ignore
    }

    // Now check if new time is not passed by already
    new_start = new Timestamp(cal.getTime().getTime());

    if (new_start.before(start_date))
    {
      cal.add(Calendar.DATE, 1);
      new_start = new Timestamp(cal.getTime().getTime());
    }
  }

  return new_start;
}

/**
 * Runs one statement on the 11g connection, so with autocommit off it belongs to the migration
 * transaction.
 */
private void executeUpdate(String sql)
  throws SQLException
{
  Statement st = c11g.createStatement();
  st.executeUpdate(sql);
  st.close();
}

private void executeUpdateIgnoreErr(String sql)
{
  try
  {
    Statement st = c11g.createStatement();
    st.executeUpdate(sql);
    st.close();
  }
  catch(SQLException ex)
  {
    // ignore exception
  }
}

/**
 * Names the schedule kind from a six-field cron. A month field of "*" gives
 * sched_repeating_weekly. Otherwise a day-of-month other than "?" gives sched_repeating_monthly.
 * Anything else, including null, empty or non-six-field text, gives sched_single. Example: "0 0 8
 * ? * MON" is weekly, "0 0 8 15 1/1 ?" is monthly, and "0 0 8 ? 1/1 MON" is single.
 */
private String convertCRONtoString(String cron)
{
  String value = "sched_single";

  if (cron != null && cron.length() > 0)
  {
    StringTokenizer tokens = new StringTokenizer(cron, " ");
    int nCount = tokens.countTokens();

    if (nCount == 6)
    {
      // seconds
      tokens.nextToken();

      // minutes
      tokens.nextToken();

      // hours
      tokens.nextToken();

      String day_of_month  = tokens.nextToken();
      String month_of_year = tokens.nextToken();

      // day of week
      tokens.nextToken();

      if (month_of_year.equals("*"))
        value = "sched_repeating_weekly";
      else if (!day_of_month.equals("?"))
        value = "sched_repeating_monthly";
    }
  }

  return value;
}

/**
 * Announces a table as a logger key with the table name on the utility path, or as a plain INFO
 * message otherwise.
 */
private void outputTblMsg(String tblName)
{
  if (calledFromUpgradeUtility && logger != null)
  {
    logger.log(ODLLevel.NOTIFICATION, "BIPUBLISHER_MIGRATING_TABLE",
               new Object[]{tblName});
  }
  else
  {
    String str = "Migrating Scheduler Table: " + tblName + "...";
    outputMessage(str, Level.INFO);
  }
}

/**
 * Logs at the given level, or prints to standard output when no logger is set, in which case the
 * level is ignored.
 */
private void outputMessage(String msg, Level level)
{
  if (logger == null)
    System.out.println(msg);
  else
    logger.log(level, msg);
}

/**
 * On the utility path, trace goes to the logger at TRACE level. Otherwise it is written at FINE
 * when a logger exists or debug is on; with no logger that means printing to standard output.
 */
private void outputTrace(String msg)
{
  if (calledFromUpgradeUtility && logger != null)
  {
    logger.log(ODLLevel.TRACE, msg);
  }
  else if (logger != null || debug)
  {
    outputMessage(msg, Level.FINE);
  }
}

/**
 * Captures the throwable's printed stack trace, causes included, as a string for logging.
 */
private String StackTraceToString(Throwable t)
{
  StringWriter sw = new StringWriter();
  PrintWriter pw = new PrintWriter(sw, true);
  t.printStackTrace(pw);
  pw.flush();
  sw.flush();

  return sw.toString();
}
}
