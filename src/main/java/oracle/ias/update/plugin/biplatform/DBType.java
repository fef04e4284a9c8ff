/*
 * Names the three supported database types and holds, for each one, the type string used in the
 * schema version registry, an RCU type name, and the prefix that calls a nested script from a
 * generated SQL script. A static map keyed by the registry type string lets
 * lookupBySchemaVersionType turn registry data back into a constant.
 */
package oracle.ias.update.plugin.biplatform;

import java.util.HashMap;
import java.util.Map;

public enum DBType {
    ORACLE("Oracle", "ORACLE", "@@"), 
    MSSQL("Microsoft SQL Server", "SQLSERVER", ":r "),
    DB2("DB2", "IBMDB2", "!");
    
    /**
     * Filled once during enum initialisation, after the constants exist; a string with no matching
     * type, or with different letter case, returns null.
     */
    private static final Map<String, DBType> lookup = new HashMap<String, DBType>();
    
    static {
        for (DBType d : DBType.values()) {
            lookup.put(d.getSchemaType(), d);
        }
    }
    
    private DBType (String schemaType, String rcuType, String callScript) {
        this.schemaType = schemaType;
        this.rcuType = rcuType;
        this.callScript = callScript;
    }
    
    public static DBType lookupBySchemaVersionType(String schemaType) {
        return lookup.get(schemaType);
    }

    public String getFilePart() {
        // The constant name in lower case, used as a directory segment, e.g. MSSQL gives mssql.
        return this.toString().toLowerCase();
    }
    
    public String getCallScript() {
        return callScript;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getRCUType() {
        return rcuType;
    }

    private String schemaType;
    private String rcuType;
    private String callScript;
    
}
