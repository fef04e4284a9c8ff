/*
 * Drives an upgrade of the BIPLATFORM component recorded in the schema version registry by running
 * one SQL script through the JDBC engine. Both examine and doUpgrade go through checkStatus, which
 * reads the version and status from the registry and returns ALREADY_UPGRADED, FAILURE or SUCCESS;
 * doUpgrade goes on only after SUCCESS. Subclasses supply the compatible versions, the script file
 * and its arguments, and runJDBCEngine joins these into one command line. doUpgrade caches the
 * registry in the field sver, so getCurrentSchemaVersion reuses it while a subclass builds the
 * script, and each step moves the shared progressPercent counter forward.
 */
package oracle.ias.update.plugin.biplatform;

import java.io.File;
import java.sql.SQLException;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

/*
 * AbstractJDBCEnginePlugin handles plugin for components that use the JDBCEngine script.
 */
public abstract class AbstractJDBCEnginePlugin extends UpgradePlugin {
    /**
     * Registry handle that doUpgrade caches and getCurrentSchemaVersion fills lazily; examine uses
     * its own local handle and leaves this field untouched.
     */
    private SchemaVersion sver = null;
    private final static String VALID_STATUS = "VALID";

    /*
     * component identifer used in SchemaVersion registry
     */
    protected final static String SCHEMA_NAME_TAG = "BIPLATFORM";
    
    /*
     * component identifier used in SchemaVersion registry for this plugin
     */
    private final static String compID = "BIPLATFORM";
    
    /**
     * Progress counter shared with subclasses; each step adds to it and passes the new total to
     * setProgressPercent, so a full doUpgrade run adds 10+15+40+10 = 75.
     */
    protected int progressPercent = 0;
    
    public AbstractJDBCEnginePlugin(PlanStep s) {
        super(s);
    }
    
    /*
     * Checks:
     * 1) compatibility of current version and the version expected by the plugin
     * 2) If current version is already target version
     * 3) Status of current version
     */
    @Override
    public PluginStatus examine() {
        // Any exception, including a failed DBA connection, is reported as FAILURE rather than
        // thrown.
        try {
            SchemaVersion sver = new SchemaVersion(getDBAConnection(compID));
            return checkStatus(compID, sver);
        } catch (Exception e) {
            return PluginStatus.FAILURE;
        }
    }
    
    private PluginStatus checkStatus(String compID,  SchemaVersion sver) {
        try {
            sver.setMRCNamespace(sver.getMRCNamespaceForSchema(getSchemaName(compID)));
            String versionString = sver.getVersionFromRegistry(compID);
            String statusString = sver.getStatusFromRegistry(compID);
            
            // A status other than VALID is only logged here and does not stop the upgrade by
            // itself; a null status throws, and the catch below turns that into FAILURE.
            if (!statusString.equals(VALID_STATUS)) {
                m_logger.log(ODLLevel.NOTIFICATION, "BIPLATFORM_INVALID_STATUS");
            }

            // This runs before the compatibility check because 11.1.1.7.0 is not in
            // BIPlatformPlugin's compatible list: a VALID 11.1.1.7.0 schema returns
            // ALREADY_UPGRADED, while an 11.1.1.7.0 schema with any other status falls through and
            // fails the compatibility check.
            if (checkIfAlreadyUpgraded(versionString, statusString)) {
                return PluginStatus.ALREADY_UPGRADED;
            }
            
            if (!checkRepositoryCompatability(versionString)) {
                return PluginStatus.FAILURE;
            }
        } catch (Exception e) {
            return PluginStatus.FAILURE;
        }
        
        return PluginStatus.SUCCESS;
    }

    /*
     * repository versions that can be upgraded by this plugin
     */
    public abstract String[] getCompatibleVersions();
    
    /*
     * executable ready absolute path to the update script
     */
    public abstract File getSQLScriptAbsolutePath() throws Exception;
    
    /*
     * array of arguments that are passed to the update script
     */
    public abstract String[] getSQLScriptArguments() throws Exception;
    
    /*
     * runs the update script through the JDBCEngine; if execution is successful, then take the extra step
     * of updating the version and status of this plugin's component in the schema version registry
     */
    @Override
    public final PluginStatus doUpgrade() {
        try {
            // Cached in the field so that the subclass's script building, through
            // getCurrentSchemaVersion, reads the same registry.
            sver = getSchemaVersionRegistry();
            
            setProgressPercent(progressPercent += 10);
            
            // Repeats the examine checks against live registry data; ALREADY_UPGRADED and FAILURE
            // return here with only the first 10 percent of progress added.
            PluginStatus status = checkStatus(compID, sver);
            
            if (status != PluginStatus.SUCCESS) {
                return status;
            }
             
            String schemaName = getSchemaName(compID);
            // Marks the component as upgrading before the script runs; the branches below then
            // mark it valid or invalid.
            sver.setComponentUpgrading(compID, schemaName);
            
            setProgressPercent(progressPercent += 15);
            
            // Locates or writes the script, appends its arguments and runs it; a missing script
            // throws and ends in the catch below.
            boolean isUpgradeSuccessful = runJDBCEngine();
            
            setProgressPercent(progressPercent += 40);
            
            if (isUpgradeSuccessful) {
                // On success the registry gets the target version first and then the VALID status,
                // so a later checkStatus returns ALREADY_UPGRADED.
                sver.setComponentUpgraded(compID, "11.1.1.7.0");
                m_logger.log(ODLLevel.NOTIFICATION, "BIPLATFORM_UPGRADED");

                sver.setComponentValid(compID);
                m_logger.log(ODLLevel.NOTIFICATION, "BIPLATFORM_UPGRADE_VALID");
                
                setProgressPercent(progressPercent += 10);
                return PluginStatus.SUCCESS;
            } else {
                m_logger.log(ODLLevel.ERROR, "BIPLATFORM_NOT_VALID");
                // A script that ran but reported failure leaves the component marked invalid in
                // the registry.
                sver.setComponentInvalid(compID);
                setProgressPercent(progressPercent += 10);
                return PluginStatus.FAILURE;
            }
        } catch (Exception e) {
            // Logs the exception text as a message argument and then the exception object itself;
            // the method then falls through to FAILURE.
            m_logger.log(ODLLevel.INCIDENT_ERROR, "BIPLATFORM_UPGRADE_ERROR", new Object[] { e.toString() });
            m_logger.log(ODLLevel.INCIDENT_ERROR, "BIPLATFORM_UPGRADE_ERROR", e);
        }
        return PluginStatus.FAILURE;
    }
    
    private String getUpdateScript() throws Exception {
        File scriptFile = getSQLScriptAbsolutePath();
        
        // A null file or a path that does not exist is logged and raised as
        // IllegalArgumentException, which doUpgrade catches and reports as FAILURE.
        if (scriptFile != null && scriptFile.exists()) {
            return scriptFile.getAbsolutePath();
        }
        
        String msg = "Invalid upgrade script file: " + scriptFile;
        m_logger.log(ODLLevel.INCIDENT_ERROR, "BIPLATFORM_UPGRADE_ERROR", new Object[] { msg });
        throw new IllegalArgumentException(msg);
    }
    
    /*
     * Returns the current installed version of the BIPLATFORM schema in form x.x.x.x.x.
     */
    protected final String getCurrentSchemaVersion() throws SQLException,UpgradeException {
        // Fills the cache only when doUpgrade has not already done so; the version itself is read
        // again from the registry on every call.
        if (sver == null) {
            sver = getSchemaVersionRegistry();
        }
        return sver.getVersionFromRegistry(compID);
    }
    
    /*
     * runs the parameterized update script through the JDBCEngine
     */
    private boolean runJDBCEngine() throws Exception {
        // Java evaluates arguments left to right, so the script path is resolved before
        // getSQLScriptArguments is called; in BIPlatformPlugin that step also writes the script
        // file.
        return executeJDBCEngineScript(getDatabaseTypeEnum(compID), getConnectionString(compID), getSchemaName(compID), 
                getSchemaPassword(compID), getParameterizedScript(getUpdateScript(), getSQLScriptArguments()));
    }
    
    private String getParameterizedScript(final String updateScript, final String[] sqlScriptArguments) {
        // Joins the path and the arguments with single spaces, e.g. x.sql with arguments {"S"}
        // becomes "x.sql S"; an empty array yields the path alone.
        StringBuilder builder = new StringBuilder(updateScript);
        for (String sqlScriptArgument : sqlScriptArguments) {
            builder.append(' ').append(sqlScriptArgument);
        }
        return builder.toString();
    }

    private boolean checkRepositoryCompatability(String currentVersion) {
        boolean isCompatible = false;

        String[] compatibleVersions = getCompatibleVersions();
        // Exact string match against each listed version; a version outside the list, such as
        // 11.1.1.2.0, is logged and makes checkStatus return FAILURE.
        for(String version : compatibleVersions) {
            if (version.equals(currentVersion)) {
                isCompatible = true;
                break;
            }
        }

        if (!isCompatible) {
            m_logger.log(ODLLevel.NOTIFICATION, "BIPLATFORM_UPGRADE_FAILED [incompatable repository " + currentVersion + "]"); 
        }

        return isCompatible;
    } 
      
    private boolean checkIfAlreadyUpgraded(String currentVersion, String currentStatus) {
        boolean alreadyUpgraded = false;
        // Both the exact target version and VALID status are required; the version is compared
        // first, so a null version throws into checkStatus's catch.
        if (currentVersion.equals("11.1.1.7.0") && currentStatus.equals(VALID_STATUS)) {
            m_logger.log(ODLLevel.NOTIFICATION, "BIPLATFORM_ALREADY_UPGRADED");
            alreadyUpgraded = true;
        }
        return alreadyUpgraded;
    }
    
    /*
     * gets the current schema version registry 
     */
    protected final SchemaVersion getSchemaVersionRegistry() throws SQLException,UpgradeException {
        // Returns a new registry on each call, already set to the MRC namespace of the component's
        // schema.
        SchemaVersion sver = new SchemaVersion(getDBAConnection(compID));
        sver.setMRCNamespace(sver.getMRCNamespaceForSchema(getSchemaName(compID)));
        return sver;
    }
    
    protected final String getSchemaName() throws UpgradeException {
        return getSchemaName(compID);
    }
    
    /**
     * Maps the registry's database type string to a DBType; a string with no matching constant
     * yields null.
     */
    protected final DBType getDBType() throws UpgradeException {
        return DBType.lookupBySchemaVersionType(getDatabaseType(compID));
    }
}
