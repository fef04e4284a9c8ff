/*
 * Builds and runs the BI platform repository upgrade as a concrete AbstractJDBCEnginePlugin.
 * upgrade walks each BISchema in declaration order: BIPLATFORM goes through the inherited
 * doUpgrade, while for the others only their registry entry is dropped, if one exists, and the
 * per-schema results are merged into one status. While doUpgrade runs, the inherited code asks
 * this class for the script, so getSQLScriptAbsolutePath writes a temporary SQL file. That file
 * calls each supplier's upgrade script for every version step from the current schema version up
 * to 11.1.1.7.0. The database type chooses the call syntax, the script directory and the
 * arguments.
 */
package oracle.ias.update.plugin.biplatform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

public class BIPlatformPlugin extends AbstractJDBCEnginePlugin {
    public BIPlatformPlugin(PlanStep s) {
        super(s);
    }

    @Override
    public PluginStatus upgrade() {
        // Every schema is processed even after a failure, because results are collected first and
        // merged afterwards; in enum order BISCHEDULER, BIPLATFORM, BIPUBLISHER, the two entry
        // drops come before and after the main upgrade.
        List<PluginStatus> returnCodes = new ArrayList<PluginStatus>();
        for (BISchema schema : BISchema.values()) {
            returnCodes.add(doUpgradeHelper(schema));
        }
        return consolidateReturnCode(returnCodes);
    }
    
    private PluginStatus consolidateReturnCode(List<PluginStatus> retCodes) {
        // FAILURE returns at once and ALREADY_UPGRADED outranks SUCCESS: {SUCCESS,
        // ALREADY_UPGRADED, SUCCESS} gives ALREADY_UPGRADED, {ALREADY_UPGRADED, FAILURE} gives
        // FAILURE, and an empty list gives SUCCESS.
        PluginStatus finalReturnCode = PluginStatus.SUCCESS;
        for (PluginStatus retCode : retCodes) {
            if (PluginStatus.FAILURE == retCode) {
                return PluginStatus.FAILURE;
            }
            if (PluginStatus.ALREADY_UPGRADED == retCode) {
                finalReturnCode = PluginStatus.ALREADY_UPGRADED;
            }
        }
        return finalReturnCode;
    }
    
    private PluginStatus doUpgradeHelper(BISchema schema) {
        m_logger.log(ODLLevel.NOTIFICATION, schema + ".upgrade called");

        if (BISchema.BIPLATFORM == schema) {
            return doUpgrade();
        }

        try {
            SchemaVersion sver = getSchemaVersionRegistry();
            
            String schemaType = schema.toString();
            
            // A schema with no registry entry has nothing to remove and counts as SUCCESS, still
            // adding its 10 percent of progress.
            if (!sver.hasRegistryEntry(schemaType)) {
                setProgressPercent(progressPercent += 10);
                return PluginStatus.SUCCESS;
            }
             
            // The entry is marked upgrading under the BIPLATFORM schema's name and then removed
            // from the registry's current MRC namespace.
            sver.setComponentUpgrading(schemaType, getSchemaName());
            
            String mrcName = sver.getMRCNamespace();
            sver.dropRegistryEntry(schemaType, mrcName, schemaType);
            
            setProgressPercent(progressPercent += 10);
            return PluginStatus.SUCCESS;
        } catch (Exception e) {
            m_logger.log(ODLLevel.INCIDENT_ERROR, "BIPLATFORM_UPGRADE_ERROR", new Object[] { e.toString() });
            m_logger.log(ODLLevel.INCIDENT_ERROR, "BIPLATFORM_UPGRADE_ERROR", e);
        }
        return PluginStatus.FAILURE;
    }
    
    /*
     * gets the array of compatible RCU repository versions that can be upgraded by this plugin
     */
    @Override
    public String[] getCompatibleVersions() {
        return COMPATIBLE_VERSIONS;
    }
    
    /*
     * writes the combined upgrade SQL script and returns its absolute path
     */
    @Override
    public File getSQLScriptAbsolutePath() throws Exception {
        File biScriptSql = writeBIUpgradeSchemaFile();
        
        // With TRACE logging enabled, the written script is kept and its path is logged; otherwise
        // it is scheduled for deletion when the JVM exits.
        if (m_logger.isLoggable(ODLLevel.TRACE)) {
            m_logger.log(ODLLevel.TRACE, "Keeping output script file: " + biScriptSql.getAbsolutePath());
        } else {
            biScriptSql.deleteOnExit();
        }

        return biScriptSql;
    }
    
    @Override
    public String[] getSQLScriptArguments() throws UpgradeException {
        // Oracle receives the schema name as its single argument, which fills the &&1 placeholders
        // in the generated script; other database types get no arguments.
        if (DBType.ORACLE == this.getDBType()) {
            return new String[] { this.getSchemaName() };
        }
        return new String[] { };
    }
    
    private File getSqlFilesDir(String fromVer, String toVer) throws Exception {
        String oracleHome = getComponentOracleHome();
        // The result has the form <oracle home>/bifoundation/update/<toVer>/<fromVer>/<db file
        // part>, e.g. .../update/11.1.1.7.0/11.1.1.6.0/oracle for an Oracle step from 11.1.1.6.0;
        // the target version comes before the source version.
        StringBuffer buf = new StringBuffer(oracleHome);
        buf.append(File.separator);
        buf.append(BIPLATFORM_RCU_SCRIPTS);
        buf.append(File.separator);
        buf.append(toVer);
        buf.append(File.separator);
        buf.append(fromVer);
        buf.append(File.separator);
        buf.append(getDBType().getFilePart());
        
        return new File(buf.toString());
    }
    
    private File writeBIUpgradeSchemaFile() throws Exception {
        // The file name in the temp directory is fixed, so each call overwrites the previous
        // script.
        File outFilePath = new File(getTempDirectory() + File.separator + "upgradebiplatform.sql");
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outFilePath)));
        // The finally block flushes and closes the writer even when a version step throws.
        try {
            alterSession(out);
            String currentVer = getCurrentSchemaVersion();            
            // Version steps chain by falling through: from 11.1.1.3.0 the script gets the 3→5, 5→6
            // and 6→7 steps, from 11.1.1.5.0 only the last two, and from 11.1.1.6.0 or any other
            // version only the 6→7 step.
            if (VERSION_111130.equals(currentVer)) {
                addSupplierScripts(out, VERSION_111130, VERSION_111150);
            }
            if (VERSION_111130.equals(currentVer)
             || VERSION_111150.equals(currentVer)) {
                addSupplierScripts(out, VERSION_111150, VERSION_111160);
            }
            addSupplierScripts(out, VERSION_111160, VERSION_111170);
        } finally {
            out.flush();
            out.close();
        }        
        return outFilePath;
    }
    
    private void addSupplierScripts(PrintWriter out, String fromVer, String toVer) throws Exception {
        // Within each version step, suppliers are added in enum order: epm, bi, bip, rtd.
        for (BISupplier supplier : BISupplier.values()) {
            addSubComponentUpgradeScript(out, supplier, fromVer, toVer);
        }
    }
    
    private void addSubComponentUpgradeScript(PrintWriter out, BISupplier supplier, String fromVer, String toVer) 
            throws Exception {
        File sqlScript = getSubComponentUpgradeScript(supplier, fromVer, toVer);
        
        // A supplier with no script for this step is skipped with a TRACE message, so a step may
        // add fewer lines than there are suppliers.
        if (sqlScript.exists()) {
            m_logger.log(ODLLevel.TRACE, "Adding supplier " + supplier + " script: " + sqlScript.getAbsolutePath());

            DBType dbtype = getDBType();
            String callScript = dbtype.getCallScript();
            
            // Each line is the database's call prefix followed by the absolute script path: Oracle
            // writes "@@<path> &&1", SQL Server ":r <path> -v v1=<db> v2=<schema>", and DB2
            // "!<path>" with no arguments.
            out.print(callScript + sqlScript.getAbsolutePath());
            if (DBType.ORACLE == dbtype) {
                out.print(" &&1");
            } else if (DBType.MSSQL == dbtype) {
                // SQL Server takes the database name from the DatabaseName property of the connect
                // string; if none is found, v1 is written as the text null.
                String connectString = getConnectionString(SCHEMA_NAME_TAG);
                String dbName = JDBCEngineUtil.getDBUserOrDBName(dbtype, connectString, getSchemaName());
                out.print(" -v v1=" + dbName + " v2=" + getSchemaName());
            }
            out.println();
        } else {
            m_logger.log(ODLLevel.TRACE, supplier + " upgrade script is not available: " + sqlScript.getAbsolutePath());
        }
    }
    
    private File getSubComponentUpgradeScript(BISupplier supplier, String fromVer, String toVer) throws Exception {
        File scriptDir = getSqlFilesDir(fromVer, toVer);
        String supplierName = supplier.toString();
        String scriptFileName = getDefaultScript(supplierName);
        // E.g. supplier bi resolves to <step dir>/bi/upgradebi.sql.
        String sqlPath = scriptDir.getAbsolutePath() + File.separator + supplierName + File.separator + scriptFileName;
        return new File(sqlPath);
    }
    
    private String getDefaultScript(String subComponent) {
        return "upgrade" + subComponent + ".sql";
    }
    
    private void alterSession(PrintWriter out) throws UpgradeException {
        // Only Oracle scripts begin by switching the current schema to the &&1 argument; other
        // database types write nothing here.
        if (DBType.ORACLE == this.getDBType()) {
            String alterSession = "ALTER SESSION SET CURRENT_SCHEMA=&&1;";
            out.println(alterSession);
        }
    }
    
    private final static String VERSION_111130 = "11.1.1.3.0";
    private final static String VERSION_111150 = "11.1.1.5.0";
    private final static String VERSION_111160 = "11.1.1.6.0";
    private final static String VERSION_111170 = "11.1.1.7.0";
    
    /**
     * Versions that checkStatus accepts for upgrading; the target 11.1.1.7.0 is not listed, so a
     * schema already at that version never passes as compatible.
     */
    private final static String[] COMPATIBLE_VERSIONS = new String[] { VERSION_111130, VERSION_111150, VERSION_111160 };
    private final static String BIPLATFORM_RCU_SCRIPTS = "bifoundation" + File.separator + "update";
}
