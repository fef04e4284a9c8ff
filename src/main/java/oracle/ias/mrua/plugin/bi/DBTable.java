/*
 * Pairs a table name with its validated schema to count rows, list columns and check that the
 * table exists. Every SQL text and metadata lookup uses the schema's case-corrected name, so the
 * schema spelling matches what the database stores. Instances are created afresh for each precheck
 * and each copy.
 */
package oracle.ias.mrua.plugin.bi;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;

final class DBTable
{
	private final ValidatedDBSchema _schema;
	private final Logger _logger;
	private final String _tableName;

	DBTable(ValidatedDBSchema schema, String table, Logger logger)
	{
		_schema = schema;
		_logger = logger;
		_tableName = table;
	}

	/**
	 * Runs SELECT COUNT(*) under the alias c and reads that alias. The statement is always closed,
	 * and a failure to close is only logged.
	 */
	int getRowCount() throws SQLException
	{
		_logger.log(ODLLevel.TRACE, "Reading the row count for " + getSchemaDotTable());

		Statement statement = _schema.createStatement();
		int count = 0;

		try
		{
			ResultSet countRs = statement.executeQuery("SELECT COUNT(*) AS c FROM " + getSchemaDotTable());

			// If the driver returns no result set, the count stays 0.
			if (countRs != null)
			{
				countRs.next();
				count = countRs.getInt("c");
				countRs.close();
			}
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				_logger.log(ODLLevel.TRACE, "Error closing the statement :" + e.getMessage());
			}
		}

		return count;
	}

	/**
	 * Return the list of column names for the table in the same order as they appear in the table definition.
	 * @return The list of column names for the table in the same order as they appear in the table definition.
	 * @throws SQLException
	 */
	List<String> listColumns() throws SQLException
	{
		DatabaseMetaData dbm = _schema.getMetaData();
		// The catalog and the column pattern are null, so every column of the named table in the
		// case-corrected schema is returned.
		ResultSet rs = dbm.getColumns(null, _schema.getCaseCorrectedSchema(), _tableName, null);
		List<String> result = new ArrayList<>();

		try
		{
			while (rs.next())
			{
				result.add(rs.getString("COLUMN_NAME"));
			}
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				_logger.log(ODLLevel.TRACE, e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Throws UpgradeException when metadata lists no object of type TABLE with this name in the
	 * schema. A view of the same name does not count.
	 */
	void confirmTableExists() throws SQLException, UpgradeException
	{
		_logger.log(ODLLevel.NOTIFICATION, "BI_CHECKING_FOR_EXISTENCE_OF_TABLE", new Object[]{ _tableName });

		DatabaseMetaData dbm = _schema.getMetaData();

		ResultSet rs = dbm.getTables(
			null,
			_schema.getCaseCorrectedSchema(), // Cater for case-sensitive user names. 
			_tableName,
			new String[] {"TABLE"});

		try
		{
			if (!rs.next())
			{
				throw new UpgradeException(ResourceBundleManager.getPluginsString("BI_TABLE_DOESNOT_EXIST", new Object[] { _tableName }));
			}
		}
		finally
		{
			rs.close();
		}
	}

	/**
	 * For example, schema "DEV_BI" and table S_NQ_JOB give "DEV_BI.S_NQ_JOB".
	 */
	String getSchemaDotTable()
	{
		return _schema.getCaseCorrectedSchema() + "." + _tableName;
	}
}
