package oracle.ias.mrua.plugin.biplatform;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.plugin.BasePlugin;
import oracle.ias.mrua.plugin.bi.BISchedulerPlugin;
import oracle.ias.mrua.plugin.bi.ValidatedDBSchema;
import oracle.ias.mrua.plugin.bip.BIPublisherPlugin;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.oraclebi.UAUpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.version.SchemaVersion;

/**
 * The BI Platform plugin for Multi-Release Upgrade Assistant.
 */
public final class BIPlatformPlugin extends BasePlugin {

	// Plugins (for BIP) that we depend on handling the backend BI upgrade
	private final BIPublisherPlugin					publisherPlugin					= new BIPublisherPlugin();
	/**
	 * The same sub-plugin instances serve both precheck and upgrade.
	 */
	private final BISchedulerPlugin					biSchedulerPlugin				= new BISchedulerPlugin();

	public BIPlatformPlugin(
			String						pluginName,
			String						displayName,
			String						pluginType,
			String						logLevel,
			MRUAProperties				env) {
		super(
				pluginName,
				displayName,
				pluginType,
				logLevel,
				env);
	}

	public int doUpgrade(MRUAProperties env) {
		// The Environment comes from the static Environment.getEnvironment(), not from env.
		return doUpgrade(Environment.getEnvironment(), env.getCmdEnv().getUpgradeProgress());
	}

	/**
	 * Returns 0 on success and 13 on any exception. BIPLATFORM is marked upgrading in the registry
	 * before any sub-plugin runs, so a later exception can mark it invalid. The scheduler result
	 * is not returned; only its exceptions count.
	 */
	private int doUpgrade(
			Environment		environment,
			UpgradeProgress	progress) {
		progress.statusUpgrading();
		SchemaVersion sver = null;
		int returnCode = 0;
		try {
			// fetch the objects we'll need.  Any NULL object will throw a NullPointerException
			checkNotNull(environment, "environment");
			// The target MRC selects the registry namespace that is read below.
			checkNotNull(environment.getTargetMrc(), "environment.getTargetMrc()");
			ValidatedDBSchema destination = getDestination(environment);
			checkNotNull(destination, "destination");

			sver = destination.getSchemaRegistryVersion(environment.getTargetMrc());

			// Set this component to UPGRADING status - i.e. in progress
			sver.setComponentUpgrading("BIPLATFORM", destination.getCaseCorrectedSchema());

			if (environment.isBiBieeOption()) {
				biSchedulerPlugin.doUpgrade(m_logger,
						getBIEESrcSchema(environment),
						destination,
						new UAUpgradeProgress(progress));
			}

			// This overwrites the BI user and password in the shared Environment. The change
			// persists after this call. A null BIP password throws here, and the run ends with 13.
			if (environment.isBiBipOption()) {

				// Set the BIP database credentials to the acting credentials - i.e. copy  "BI Publisher schema user name" credentials into "BI Platform schema user name"
				environment.setBiUserName(environment.getBiBipUserName());
				environment.setBiPassword(environment.getBiBipPassword().toCharArray());

				returnCode = publisherPlugin.doUpgrade(m_logger, environment, progress);
			}

			// This also runs when BIP is not selected. A nonzero publisher code skips these
			// updates and leaves the registry entry as it was set above.
			if (0 == returnCode) {

				// Report that we're completely upgraded (all tasks succeeded)
				progress.statusUpgraded();

				// Now update the schema to say that we're finished, and are at the correct new version (and ready to use)
				sver.setComponentUpgraded("BIPLATFORM", "11.1.1.7.0");
				progress.statusValid();
				sver.setComponentValid("BIPLATFORM");
			}
		} catch (Exception e) {
			m_logger.log(ODLLevel.ERROR, stackTraceToString(e));
			m_logger.log(ODLLevel.ERROR, getMessageForException(e));

			// sver is null when the failure happened before the registry was read, so there is no
			// entry to mark.
			if (sver != null)
				try {
					sver.setComponentInvalid("BIPLATFORM");
				} catch (SQLException e1) {
					// A failure to record the invalid status is only traced, so 13 is still
					// returned.
					m_logger.log(ODLLevel.TRACE, "Failed to write failed status to registry");
				}
			returnCode = 13;
		}
		return returnCode;
	}

	public int doPrecheck(MRUAProperties env) {
		writeEnvironmentToLog(m_logger, env);
		// Logs the settings first, so they appear even when the precheck fails.
		return doPrecheckInner(Environment.getEnvironment(), env.getCmdEnv().getUpgradeProgress());
	}

	/**
	 * Entry point for precheck: dispatches from here to sub-plugins
	 * @param environment Represents the upgrade run
	 * @return 0 if all prechecks succeeded, 1 if already upgraded, otherwise a failure status
	 */
	private int doPrecheckInner(Environment environment, UpgradeProgress progress) {
		// The already-upgraded check comes first, so a finished schema skips every sub-plugin
		// precheck.
		try {

			// These standard checks catch common bugs
			checkNotNull(environment.getTargetDBConnection(), "getTargetDBConnection");
			checkNotNull(environment.getBiTargetUserName(), "getBiTargetUserName");
			ValidatedDBSchema destination = getDestination(environment);

			// Check if we've already been upgraded
			if (hasSchemaAlreadyBeenUpgraded(destination, environment.getTargetMrc(), getPluginType())) {
				return  1; // 1 indicates it's already been upgraded
			}

			if (environment.isBiBieeOption()) {
				biSchedulerPlugin.doPrecheck(m_logger,
						getBIEESrcSchema(environment),
						destination);
			}

			// Without BIP this returns 0 after the scheduler precheck; that precheck can only fail
			// by throwing.
			if (!environment.isBiBipOption())
				return 0;

			// Set database credentials in  "BI Platform schema user name"
			environment.setBiUserName(environment.getBiBipUserName());
			environment.setBiPassword(environment.getBiBipPassword().toCharArray());

			return publisherPlugin.doPrecheck(m_logger, environment, progress);
		} catch (Exception e) {
			// Any exception, including those from checkNotNull, becomes 13.
			m_logger.log(ODLLevel.ERROR, stackTraceToString(e));
			m_logger.log(ODLLevel.ERROR, getMessageForException(e));
			return 13;
		}
	}

	/**
	 * Gets a stack trace in a string. Used for logging.
	 * 
	 * @param t The throwable for which to produce a stack trace
	 * @return The stack trace
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		// The flush calls make sure the whole trace is in the buffer before it is read.
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();

		return sw.toString();
	}

	/**
	 * Get the source schema for BI that contains BIEE data
	 * @param environment The source environment from the run
	 * @return A ValidatedDBSchema with source BI data
	 */
	private ValidatedDBSchema getBIEESrcSchema(Environment environment) throws SQLException, UpgradeException {
		checkNotNull(environment.getBieeSourceDBConnection(), "environment.getBieeSourceDBConnection()");
		checkNotNull(environment.getBiBieeUserName(), "environment.getBiBieeUserName()");
		return new ValidatedDBSchema(environment.getBieeSourceDBConnection(),
				environment.getBiBieeUserName(), m_logger);
	}

	/**
	 * Output all the environment variables for debugging purposes
	 * @param logger Logger to output to
	 * @param env The Environment (from the props file)
	 */
	private void writeEnvironmentToLog(Logger logger, MRUAProperties env) {
		logger.log(ODLLevel.NOTIFICATION, "BI_PLUGIN_UPGRADE_PRECHECK_STARTED");
		// Only names, paths and connect strings are logged; no password getter is called.
		logger.log(ODLLevel.NOTIFICATION, "TypeOfUpgrade: "+env.getTypeOfUpgrade());
		logger.log(ODLLevel.NOTIFICATION, "OracleHome: "+env.getOracleHome());
		logger.log(ODLLevel.NOTIFICATION, "DBConnectString: "+env.getDBConnectString());
		logger.log(ODLLevel.NOTIFICATION, "HostPortSid: "+env.getHostPortSid());
		logger.log(ODLLevel.NOTIFICATION, "OracleSid: "+env.getOracleSid());
		logger.log(ODLLevel.NOTIFICATION, "RepcaOracleHome: "+env.getRepcaOracleHome());
		logger.log(ODLLevel.NOTIFICATION, "OIDAdministrator: "+env.getOIDAdministrator());
		logger.log(ODLLevel.NOTIFICATION, "OIDHost: "+env.getOIDHost());
		logger.log(ODLLevel.NOTIFICATION, "OIDSSLPort: "+env.getOIDSSLPort());
		logger.log(ODLLevel.NOTIFICATION, "DBGlobalName: "+env.getDBGlobalName());
		logger.log(ODLLevel.NOTIFICATION, "VersioningPackage: "+env.getVersioningPackage());
		logger.log(ODLLevel.NOTIFICATION, "MainLogPath: "+env.getMainLogPath());
		logger.log(ODLLevel.NOTIFICATION, "OutLogPath: "+env.getOutLogPath());
		logger.log(ODLLevel.NOTIFICATION, "MRCDir: "+env.getMRCDir());
		logger.log(ODLLevel.NOTIFICATION, "MRCVersion: "+env.getMrcVersion());
		logger.log(ODLLevel.NOTIFICATION, "SourceMRC: "+env.getSourceMrc());
		logger.log(ODLLevel.NOTIFICATION, "TargetMRC: "+env.getTargetMrc());
		logger.log(ODLLevel.NOTIFICATION, "ErrorMode: "+env.getErrorMode());
		logger.log(ODLLevel.NOTIFICATION, "CheckMode: "+env.getCheckMode());
		logger.log(ODLLevel.NOTIFICATION, "UpgradeMode: "+env.getUpgradeMode());
		logger.log(ODLLevel.NOTIFICATION, "XMLFileName: "+env.getXmlFileName());
		logger.log(ODLLevel.NOTIFICATION, "DatabaseProductName: "+env.getDatabaseProductName());
		logger.log(ODLLevel.NOTIFICATION, "DatabaseProductVersion: "+env.getDatabaseProductVersion());
		logger.log(ODLLevel.NOTIFICATION, "DriverName: "+env.getDriverName());
		logger.log(ODLLevel.NOTIFICATION, "DriverVersion: "+env.getDriverVersion());
		logger.log(ODLLevel.NOTIFICATION, "SourceType: "+env.getSourceType());
		logger.log(ODLLevel.NOTIFICATION, "SourceConnectString: "+env.getSourceConnectString());
		logger.log(ODLLevel.NOTIFICATION, "SourceUserName: "+env.getSourceUserName());
		logger.log(ODLLevel.NOTIFICATION, "SourceDatabaseProductName: "+env.getSourceDatabaseProductName());
		logger.log(ODLLevel.NOTIFICATION, "SourceDatabaseProductVersion: "+env.getSourceDatabaseProductVersion());
		logger.log(ODLLevel.NOTIFICATION, "SourceDriverName: "+env.getSourceDriverName());
		logger.log(ODLLevel.NOTIFICATION, "SourceDriverVersion: "+env.getSourceDriverVersion());
		logger.log(ODLLevel.NOTIFICATION, "SourceCharacterSet: "+env.getSourceCharacterSet());
		logger.log(ODLLevel.NOTIFICATION, "TargetType: "+env.getTargetType());
		logger.log(ODLLevel.NOTIFICATION, "TargetConnectString: "+env.getTargetConnectString());
		logger.log(ODLLevel.NOTIFICATION, "TargetUserName: "+env.getTargetUserName());
		logger.log(ODLLevel.NOTIFICATION, "BI UserName: "+env.getBiUserName());
		logger.log(ODLLevel.NOTIFICATION, "TargetDatabaseProductName: "+env.getTargetDatabaseProductName());
		logger.log(ODLLevel.NOTIFICATION, "TargetDatabaseProductVersion: "+env.getTargetDatabaseProductVersion());
		logger.log(ODLLevel.NOTIFICATION, "TargetDriverName: "+env.getTargetDriverName());
		logger.log(ODLLevel.NOTIFICATION, "TargetDriverVersion: "+env.getTargetDriverVersion());
		logger.log(ODLLevel.NOTIFICATION, "GUI mode: "+env.getCmdEnv().isGUIMode());
		logger.log(ODLLevel.NOTIFICATION, "TargetCharacterSet: "+env.getTargetCharacterSet());
	}

	/**
	 * All three conditions must hold, and the version must match "11.1.1.7.0" exactly. A null
	 * version or status throws NullPointerException, which the precheck turns into 13.
	 */
	private static boolean hasSchemaAlreadyBeenUpgraded(ValidatedDBSchema schema, String targetMrc, String pluginType) throws SQLException {
		SchemaVersion sver = schema.getSchemaRegistryVersion(targetMrc);

		String versionString = sver.getVersionFromRegistry(pluginType);

		String statusString = sver.getStatusFromRegistry(pluginType);

		boolean upgraded = sver.schemaHasBeenUpgraded(pluginType, schema.getCaseCorrectedSchema());

		return versionString.equals("11.1.1.7.0") && statusString.equals("VALID") && upgraded;
	}

	/**
	 * Some exceptions have no text associated - we infer what text would be reasonable
	 * @param e The exception to interrogate for text
	 * @return Text for the exception given
	 */
	private static String getMessageForException(Exception e) {
		// Without a message, fall back to the exception's string form, which names its class
		String message = e.getMessage();
		// An empty message is treated like a missing one.
		if ((null == message) || (message.isEmpty()))
			return e.toString();
		return e.getMessage();
	}

	/**
	 * Utility function: throw a NullPointerException if the object is null
	 * @param o The object to test
	 * @param name The name to give in the exception thrown - preferably in code form, as a string
	 */
	private void checkNotNull(Object o, String name) {
		// The message names the value, for example "environment is null", and the caller's catch
		// logs it.
		if (null == o)
			throw new NullPointerException(name+" is null");
	}

	/**
	 * Returns the destination schema - the one that will be upgraded
	 * @param environment The environment from the run
	 * @return A ValidatedDBSchema for the target database
	 */
	private ValidatedDBSchema getDestination(Environment environment) throws SQLException, UpgradeException {
		// Each call builds a new ValidatedDBSchema, so precheck and upgrade never share one.
		return new ValidatedDBSchema(
				environment.getTargetDBConnection(),
				environment.getBiTargetUserName(), m_logger);
	}
}
