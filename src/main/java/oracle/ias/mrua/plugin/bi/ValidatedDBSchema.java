/*
 * Holds a JDBC connection together with the schema name exactly as the database spells it. The
 * name is found at construction by searching the connection's schema metadata without regard to
 * case. Construction throws UpgradeException when no schema matches, so every instance refers to a
 * schema the metadata listed. Statement, metadata and prepared-statement calls delegate to the
 * connection, and callers build schema-qualified SQL from getCaseCorrectedSchema.
 */
package oracle.ias.mrua.plugin.bi;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.version.SchemaVersion;

public class ValidatedDBSchema
{
	final String _caseCorrectedName;
	final Connection _connection;
	final Logger _logger;

	/**
	 * _logger must be set before resolving the name, because the lookup logs through it.
	 */
	public ValidatedDBSchema(Connection connection, String name, Logger logger)
	throws SQLException, UpgradeException
	{
		_connection = connection;
		_logger = logger;
		_caseCorrectedName = getCaseCorrectedSchema(name);
	}

	/**
	 * Writes the URL and user name from connection metadata at TRACE level.
	 */
	public void logConnectionDetails(String description) throws SQLException, UpgradeException
	{
		DatabaseMetaData dbm = _connection.getMetaData();

		_logger.log(ODLLevel.TRACE, "Connection details for " + description);
		_logger.log(ODLLevel.TRACE, "   URL : " + dbm.getURL());
		_logger.log(ODLLevel.TRACE, "   User name : " + dbm.getUserName());
		_logger.log(ODLLevel.TRACE, "   Schemas : ");
	}

	public String getCaseCorrectedSchema()
	{
		return _caseCorrectedName;
	}

	public Statement createStatement() throws SQLException
	{
		return _connection.createStatement();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return _connection.getMetaData();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return _connection.prepareStatement(sql);
	}

	/**
	 * Builds a SchemaVersion on this connection with the given MRC namespace and an empty MR
	 * namespace.
	 */
	public SchemaVersion getSchemaRegistryVersion(String targetMrc)
	throws SQLException
	{
		SchemaVersion sver = new SchemaVersion(_connection);

		sver.setMRCNamespace(targetMrc);
		sver.setMRNamespace("","");

		return sver;
	}

	/**
	 * Trims the name, then asks for schemas matching it. If that finds nothing, it scans the full
	 * schema list ignoring case. For example, " dev_bi " becomes "dev_bi", which matches a stored
	 * "DEV_BI", and "DEV_BI" is returned.
	 */
	private String getCaseCorrectedSchema(String schema)
		throws SQLException, UpgradeException
	{
		// Strip leading and trailing spaces from the name.
		schema = schema.trim();
		_logger.log(ODLLevel.TRACE, "Looking for DB Schema -->" + schema + "<--");

		ResultSet rs;
		DatabaseMetaData dbm = _connection.getMetaData();
		rs= dbm.getSchemas(null, schema);

		String caseCorrectedName = findSchemaInResultsSet(rs, schema);

		if (caseCorrectedName == null)
		{
			caseCorrectedName = findSchemaInResultsSet(dbm.getSchemas(), schema);
		}

		if (caseCorrectedName == null)
			throw new UpgradeException(ResourceBundleManager.getPluginsString("BI_SCHEMA_DOESNOT_EXIST", new Object[] { schema }));

		return caseCorrectedName;
	}

	/**
	 * Returns the first TABLE_SCHEM value equal to schema ignoring case, or null when the rows run
	 * out. The result set is always closed, even on return or exception.
	 */
	private String findSchemaInResultsSet(ResultSet rs, String schema)
	throws SQLException
	{
		String thisSchema;
		try
		{
			final int column = rs.findColumn("TABLE_SCHEM");
			do
			{
				if (!rs.next())
					return null;

				thisSchema=rs.getString(column);
				_logger.log(ODLLevel.TRACE,thisSchema);
			}
			while (!schema.equalsIgnoreCase(thisSchema));
			_logger.log(ODLLevel.TRACE, "Found a Matching DB Schema");
			return thisSchema;
		}
		finally
		{
			try
			{
				// A close failure is logged at TRACE, so it cannot hide the lookup's result or its
				// exception.
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
				_logger.log(ODLLevel.TRACE, e.getMessage());
			}
		}
	}
}
