/*
 * Runs the precheck and the upgrade of the scheduler schema between a source and a target
 * database, wrapping each phase in start and end notification messages. Both phases open a source
 * and a target connection through MRUA, store them in the two connection fields, hand them to
 * UpgradeSchedSchemaTo11g and close them in a finally block via closeConnections. The precheck
 * first tests both logins through a SchemaVersion built from the target credentials, then requires
 * a BIPLATFORM registry entry under the target MRC namespace. Because the connections live in
 * instance fields, overlapping calls on one instance would overwrite each other's connections.
 */
package oracle.ias.mrua.plugin.bip;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUA;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.version.SchemaVersion;

public class BIPublisherPlugin {

	/**
	 * Set by either phase and closed by closeConnections, but never reset to null, so a later
	 * closeConnections closes it again.
	 */
	private Connection conn_10g = null;
	private Connection conn_11g = null;

	public BIPublisherPlugin() {

	}

	/**
	 * Returns 0 on success, or 13 on a failed connection test, a missing registry entry or a failed
	 * scheduler table check. If an exception propagates, the end message is not logged.
	 */
	public int doPrecheck(Logger logger, Environment env, UpgradeProgress progress) throws SQLException, ClassNotFoundException {

		printToBIPLog(logger,"BIPUBLISHER_PRECHECK_START");

		int status = BIPPreCheck(logger,env,progress);

		printToBIPLog(logger,"BIPUBLISHER_PRECHECK_END");

		return status;
	}

	/**
	 * Returns whatever UpgradeSchedSchemaTo11g.execute returns; if an exception propagates, the
	 * end message is not logged.
	 */
	public int doUpgrade(Logger logger, Environment env, UpgradeProgress progress) throws SQLException, ClassNotFoundException, ParserConfigurationException, TransformerException {

		printToBIPLog(logger,"BIPUBLISHER_UPGRADE_START");

		int status = BIPUpgrade(logger,env, progress);

		printToBIPLog(logger,"BIPUBLISHER_UPGRADE_END");

		return status;
	}

	private int BIPPreCheck(Logger logger, Environment environment, UpgradeProgress progress) throws SQLException, ClassNotFoundException {

		int status = 0 ;
		SchemaVersion sver = null ;

		try {

			sver = getSchemaVersion(environment);

			printToBIPLog(logger,"BIPUBLISHER_TEST_DB_CONNECTION");
			// Uses the BI user credentials, which BIPlatformPlugin overwrites with the BI
			// Publisher credentials before calling.
			boolean connSuccess = testDBConnection(sver, environment.getBiUserName(), environment.getBiPassword(), environment.getSourceConnectString(),environment.getSourceType());

        	if (!connSuccess) {
            	printBIPError(logger,"CANNOT_CONNECT_TO_SOURCE_DATABASE");

            	return 13;
        	}

        	// The namespace must be set before the target login test and the registry lookup,
        	// which both go through this SchemaVersion.
        	sver.setMRCNamespace(environment.getTargetMrc());

			printToBIPLog(logger,"BIPUBLISHER_TEST_DB_CONNECTION");
			connSuccess = testDBConnection(sver, environment.getBiTargetUserName(), environment.getBiTargetPassword(), environment.getTargetConnectString(),environment.getTargetType());

        	if (!connSuccess) {
            	printBIPError(logger,"CANNOT_CONNECT_TO_TARGET_DATABASE");

            	return 13;
        	}

			String targetMRC = environment.getTargetMrc();

			// A null, blank or "APPSERVER" target MRC only logs an error; the precheck goes on to
			// the registry check with that value.
			if(targetMRC == null || targetMRC.trim().equals("") || targetMRC.trim().equals("APPSERVER") ){
				printBIPError(logger,"BIPUBLISHER_11G_SCHEMA_NOT_FOUND");
			}

        	sver.setMRCNamespace(environment.getTargetMrc());

			printToBIPLog(logger,"BIPUBLISHER_TEST_VERSION_REGISTRY",new Object[]{"11g"});
			// A missing entry returns 13 before any connection is opened; the finally block still
			// runs closeConnections.
			if (sver.hasRegistryEntry("BIPLATFORM", environment.getTargetMrc()) == false)
        	{
				printBIPError(logger,"MRUA_MISSING_COMPONENT_11G", new Object[] {"BIPLATFORM"});

        		status = 13 ;
            	return status;
        	}

			// The precheck reads the source through the BI user and the source connect string,
			// while the upgrade uses the separate BIP source settings.
			conn_10g = getDBConnectionFromUA(environment.getSourceType(), environment.getBiUserName(), environment.getBiPassword(), environment.getSourceConnectString());

			// A null connection only skips the trace message; it is still passed to
			// UpgradeSchedSchemaTo11g.
			if(conn_10g !=null)
			{
				printTrace(logger,"Connection for Source DataBase is Successful ");
			}

			conn_11g = getDBConnectionFromUA(environment.getTargetType(), environment.getBiTargetUserName(), environment.getBiTargetPassword(), environment.getTargetConnectString());

			if(conn_11g !=null)
			{
				printTrace(logger,"Connection for Target DataBase is Successful ");
			}

			// A missing scheduler table, or an SQL error while looking for one, fails the precheck.
			UpgradeSchedSchemaTo11g schedSchema = new UpgradeSchedSchemaTo11g(conn_10g,conn_11g, logger,true,progress);
			if (schedSchema.preCheck() == false)
				status = 13;

		}finally{
			closeConnections();
		}

		return status;
	}

	private int BIPUpgrade(Logger logger, Environment env, UpgradeProgress progress) throws SQLException, ClassNotFoundException, ParserConfigurationException, TransformerException {

		try {

			conn_10g = getDBConnectionFromUA(env.getBipSourceType(), env.getBiBipUserName(), env.getBiBipPassword(), env.getBipSourceConnectString());

			if(conn_10g !=null)
			{
				printTrace(logger,"Connection for Source DataBase is Successful ");
			}

			conn_11g = getDBConnectionFromUA(env.getTargetType(), env.getBiTargetUserName(), env.getBiTargetPassword(), env.getTargetConnectString());

			if(conn_11g !=null)
			{
				printTrace(logger,"Connection for Target DataBase is Successful ");
			}

			UpgradeSchedSchemaTo11g schedSchema = new UpgradeSchedSchemaTo11g(conn_10g,conn_11g,logger,true,progress);

			// The finally block closes both connections whether execute returns or throws.
			return schedSchema.execute();
		}finally{
			closeConnections();
		}
	}

	private Connection getDBConnectionFromUA(String  databaseType, String username,String password,String connectionString) throws SQLException
	{

		// The open connection returned by MRUA's test becomes owned by this class and is released
		// by closeConnections.
		return MRUA.testCustomerDatabaseConnection(databaseType, username, password, connectionString, true);

	}

	/**
	 * Closes the target before the source, and swallows each SQLException so that a failure on one
	 * still lets the other close.
	 */
	public void closeConnections() {
		try {
			if (conn_11g != null)
				conn_11g.close();
		} catch (SQLException e) {
		}

		try {
			if (conn_10g != null)
				conn_10g.close();
		} catch (SQLException e) {
		}

	}

	private SchemaVersion getSchemaVersion(Environment env) throws SQLException{
		// Built from the general target user rather than the BI target user; other logins are then
		// tested through its connectToDatabase.
		return new SchemaVersion(env.getTargetUserName(), env.getTargetPassword(), env.getTargetConnectString(),env.getTargetType());
	}

	private boolean testDBConnection(SchemaVersion sver, String username, String password, String connectString,String DBType) {
    	return sver.connectToDatabase(username, password, connectString,DBType);
	}

	private void printBIPError(Logger logger, String key, Object[] values){
		logger.log(ODLLevel.ERROR, key,values);
	}

	private void printBIPError(Logger logger, String key){
		logger.log(ODLLevel.ERROR, key);
	}

	private void printToBIPLog(Logger logger, String msg) {

		logger.log(ODLLevel.NOTIFICATION, msg);

	}

	private void printTrace(Logger logger, String msg) {

		logger.log(ODLLevel.TRACE, msg);

	}

	/**
	 * The values fill the placeholders of the key's message when the record is formatted.
	 */
	private void printToBIPLog(Logger logger, String key, Object[] values) {

		logger.log(ODLLevel.NOTIFICATION, key, values);

	}

}
