// Stand-in for the upgrade hosts' schema version registry, which can't be had here. It works for
// real over JDBC on one table, SYSTEM.SCHEMA_VERSION_REGISTRY (DDL in stubs/), whose rows are
// keyed by namespace (MRC_NAME) and component id.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SchemaVersion
{
	private static final String TABLE = "SYSTEM.SCHEMA_VERSION_REGISTRY";

	private Connection connection;
	private String mrcNamespace = null;

	public SchemaVersion(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Connects as the given user; until a connection succeeds, connectToDatabase supplies one.
	 */
	public SchemaVersion(String user, String password, String connectString, String dbType)
	{
		connectToDatabase(user, password, connectString, dbType);
	}

	/**
	 * Later registry calls use the connection made here. The JDBC URL alone picks the driver.
	 */
	public boolean connectToDatabase(String user, String password, String connectString, String dbType)
	{
		try
		{
			connection = DriverManager.getConnection(connectString, user, password);
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	public void setMRCNamespace(String mrcNamespace)
	{
		this.mrcNamespace = mrcNamespace;
	}

	public String getMRCNamespace()
	{
		return mrcNamespace;
	}

	/**
	 * This registry is keyed by the MRC namespace alone, so there is no MR namespace to select.
	 */
	public void setMRNamespace(String mrName, String mrVersion)
	{
	}

	/**
	 * The namespace of the entry that the schema owns, or null when it owns none.
	 */
	public String getMRCNamespaceForSchema(String schema) throws SQLException
	{
		return query("select MRC_NAME from " + TABLE + " where OWNER = ?", schema);
	}

	public String getVersionFromRegistry(String compId) throws SQLException
	{
		return query("select VERSION from " + TABLE + " where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId);
	}

	public String getStatusFromRegistry(String compId) throws SQLException
	{
		return query("select STATUS from " + TABLE + " where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId);
	}

	public boolean schemaHasBeenUpgraded(String compId, String schema) throws SQLException
	{
		return "Y".equals(query("select UPGRADED from " + TABLE + " where MRC_NAME = ? and COMP_ID = ? and OWNER = ?",
			mrcNamespace, compId, schema));
	}

	public boolean hasRegistryEntry(String compId) throws SQLException
	{
		return hasRegistryEntry(compId, mrcNamespace);
	}

	public boolean hasRegistryEntry(String compId, String mrcNamespace) throws SQLException
	{
		return query("select COMP_ID from " + TABLE + " where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId) != null;
	}

	public void setComponentUpgrading(String compId, String owner) throws SQLException
	{
		update("update " + TABLE + " set STATUS = 'UPGRADING', OWNER = ? where MRC_NAME = ? and COMP_ID = ?",
			owner, mrcNamespace, compId);
	}

	public void setComponentUpgraded(String compId, String version) throws SQLException
	{
		update("update " + TABLE + " set VERSION = ?, STATUS = 'UPGRADED', UPGRADED = 'Y' where MRC_NAME = ? and COMP_ID = ?",
			version, mrcNamespace, compId);
	}

	public void setComponentValid(String compId) throws SQLException
	{
		update("update " + TABLE + " set STATUS = 'VALID' where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId);
	}

	public void setComponentInvalid(String compId) throws SQLException
	{
		update("update " + TABLE + " set STATUS = 'INVALID' where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId);
	}

	/**
	 * Removes the component's entry in the namespace; compName names it for the caller alone.
	 */
	public void dropRegistryEntry(String compId, String mrcNamespace, String compName) throws SQLException
	{
		update("delete from " + TABLE + " where MRC_NAME = ? and COMP_ID = ?", mrcNamespace, compId);
	}

	private String query(String sql, String... values) throws SQLException
	{
		try (PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery())
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private void update(String sql, String... values) throws SQLException
	{
		try (PreparedStatement ps = prepare(sql, values))
		{
			ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, String... values) throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
		{
			ps.setString(i + 1, values[i]);
		}
		return ps;
	}
}
