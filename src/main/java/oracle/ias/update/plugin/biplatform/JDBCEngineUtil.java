/*
 * Static helpers for the JDBC engine: one picks the name a script needs (the schema user for
 * Oracle, or the database name parsed from the connect string for other types), and the others
 * derive sibling log and error file names from a log file.
 */
package oracle.ias.update.plugin.biplatform;

import java.io.File;

public class JDBCEngineUtil {
    public static String getDBUserOrDBName(DBType dbType, String connectString, String schemaUser) {
        String dbUserOrDBName = null;
        
        if (dbType == DBType.ORACLE) {
            dbUserOrDBName = schemaUser;
        } else if (null != connectString) {
            // Entries are split on ';', and the value of each entry that starts with DatabaseName
            // is kept when it splits into exactly two parts, so the last match wins; e.g.
            // "x;DatabaseName=bidb" gives bidb, a value containing '=' is ignored, and a null
            // connect string or no match returns null.
            String[] dbProps = connectString.split(";");

            for (String dbProp : dbProps) {
                if (dbProp.startsWith("DatabaseName")) {
                    String[] dbNameProp = dbProp.split("=");
                    if (dbNameProp.length == 2) {
                        dbUserOrDBName = dbNameProp[1];
                    }
                }
            }
        }
        return dbUserOrDBName;
    }
    
    public static String getJDBCEngineErrorFileName(File logFile) {
        return getFileName(logFile, ".err");
    }
    
    /**
     * Replaces the extension with _<compId>.log, e.g. logs/run.log with BIPLATFORM gives
     * logs/run_BIPLATFORM.log; the .err variant gives logs/run.err.
     */
    public static String getJDBCEngineLogFileName(File logFile, String compId) {
        return getFileName(logFile, "_" + compId + ".log");
    }
    
    private static String getFileName(File logFile, String suffix) {
        if (null == logFile || null == suffix) {
            return null;
        }
        
        // A file with no parent directory is placed under the current directory "."; only the text
        // after the last dot is cut, so a.b.log keeps a.b.
        String errDir = logFile.getParent() == null ? "." : logFile.getParent();
        String logFilename = logFile.getName();
        int dot = logFilename.lastIndexOf(".");
        // a name without extension is used whole
        String baseName = dot < 0 ? logFilename : logFilename.substring(0,dot);
        return errDir + File.separator + baseName + suffix;
    }
}
