/*
 * Copies every row of each described table from a source schema into a target schema and advances
 * a shared progress counter as it goes. The public method splits the remaining progress range
 * evenly among the tables. For each table, the private method first empties the target table. It
 * then builds matching SELECT and INSERT statements from the source's column list and inserts the
 * rows one at a time. Each value passes through the descriptor's manipulator on the way.
 * displayProgress turns the current row number into a progress step inside that table's share of
 * the range.
 */
package oracle.ias.mrua.plugin.bi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.upgrade.config.oraclebi.ProgressInterface;
import oracle.ias.upgrade.exception.UpgradeException;

final class CopyDB
{
	private final Logger _logger;
	/**
	 * Read and advanced by both the table loop and displayProgress, so the count only grows during
	 * a copy.
	 */
	private final ProgressInterface _progress;

	CopyDB(Logger logger, ProgressInterface progress)
	{
		_logger = logger;
		_progress = progress;
	}

	void copySourceTableDataToTarget(ValidatedDBSchema sourceSchema, ValidatedDBSchema targetSchema, TableDescriptor[] tables)
	throws SQLException, UpgradeException
	{
		int numSteps = _progress.getTotalCount();
		int currentStep = _progress.getCurrentCount();
		// For example, with a total of 100, a current count of 10 and 2 tables, each table gets
		// (100-10)/2 = 45 steps. An empty array makes this divide by zero, so at least one table
		// is required.
		int stepsPerTable = (numSteps - currentStep) / tables.length;

		for (TableDescriptor table : tables)
		{
			String msg = ResourceBundleManager.getPluginsString("BI_UPGRADING_TABLE", new Object[]{table.getTableName()});
			_progress.setCurrentStatusLabelAlreadyTranslated(msg);
			_logger.log(ODLLevel.NOTIFICATION, msg);

			copySourceTableDataToTarget(sourceSchema, targetSchema, table, currentStep, stepsPerTable);
			currentStep += stepsPerTable;
		}

		// Integer division can leave a remainder, such as 91/2 = 45 with 1 step left over, so the
		// count is set to the total at the end.
		_progress.setCurrentCount(numSteps);
	}

	/**
	 * Replaces the whole target table with the source rows. Its progress runs from baseStep to
	 * baseStep+numStepsPerTable.
	 */
	private void copySourceTableDataToTarget(ValidatedDBSchema sourceSchema, ValidatedDBSchema targetSchema,
		TableDescriptor table, int baseStep, int numStepsPerTable)
	throws SQLException, UpgradeException
	{
		StringBuilder selectSQL = new StringBuilder();
		StringBuilder insertSQL = new StringBuilder();
		StringBuilder values = new StringBuilder();
		DBTable sourceTable = new DBTable(sourceSchema, table.getTableName(), _logger);
		DBTable targetTable = new DBTable(targetSchema, table.getTableName(), _logger);
		// The count is taken before the select and is used only for progress text and the final
		// log message.
		int rowCount = sourceTable.getRowCount();
		String msg = ResourceBundleManager.getPluginsString("BI_UPGRADING_TABLE_ROW_X_OF_Y",
			new Object[]{table.getTableName(), Integer.toString(0), rowCount});

		_progress.setCurrentStatusLabelAlreadyTranslated(msg);
		_logger.log(ODLLevel.TRACE, "Copying to table: " + targetTable.getSchemaDotTable());

		// The select and insert both use this one list, so column i of the result set binds to
		// parameter i of the insert. The target must have columns of the same names.
		List<String> columns = sourceTable.listColumns();

		// Rather than try to work out whether to delete existing records from the destination, or insert or update records,
		// delete all existing records and re-insert fresh ones.
		deleteTableContents(targetSchema._connection, targetTable.getSchemaDotTable());

		selectSQL.append("SELECT ");
		insertSQL.append("INSERT INTO ");
		insertSQL.append(targetTable.getSchemaDotTable());
		insertSQL.append("(");

		boolean first = true;
		for (String column : columns)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				selectSQL.append(",");
				insertSQL.append(",");
				values.append(",");
			}

			selectSQL.append(column);
			insertSQL.append(column);
			values.append("?");
		}

		selectSQL.append(" FROM ");
		selectSQL.append(sourceTable.getSchemaDotTable());

		// For columns JOB_ID and RELATIVE_ORDER this gives "INSERT INTO S.T(JOB_ID,RELATIVE_ORDER)
		// VALUES (?,?)". The select becomes "SELECT JOB_ID,RELATIVE_ORDER FROM S.T".
		insertSQL.append(") VALUES (");
		insertSQL.append(values);
		insertSQL.append(")");

		Statement sourceStatement = sourceSchema.createStatement();
		_logger.log(ODLLevel.NOTIFICATION, "BI_EXECUTING_SELECT_SQL", new Object[] { selectSQL.toString() });

		ResultSet sourceRs = sourceStatement.executeQuery(selectSQL.toString());

		try
		{
			while (sourceRs.next())
			{
				// displayProgress calculates and uses the row number for the source resultset so make
				// displayProgress is called before any updates to the source results set.
				displayProgress(table, baseStep, numStepsPerTable, rowCount, sourceRs);

				// A new statement is prepared for each row and closed in the finally block after
				// its insert.
				PreparedStatement targetStatement = targetSchema.prepareStatement(insertSQL.toString());

				for (int index=0; index < columns.size(); index++)
				{
					// JDBC indexes are 1-based, hence index+1. The manipulator sees the column
					// name, so it can change only the columns it cares about.
					Object object = table.manipulateResultSetObject(_logger, columns.get(index), sourceRs.getObject(index+1));
					targetStatement.setObject(index+1, object);
				}

				try
				{
					targetStatement.executeUpdate();
				}
				finally
				{
					targetStatement.close();
				}
			}

		}
		finally
		{
			// A failure while closing is logged at TRACE and swallowed, so it does not replace an
			// exception thrown by the copy loop.
			if (sourceRs != null)
			{
				try
				{
					sourceRs.close();
					sourceStatement.close();
				}
				catch (Exception e)
				{
					_logger.log(ODLLevel.TRACE, e.getMessage());
				}
			}
		}
		// Reports the count taken before the copy, not the number of rows actually read.
		_logger.log(ODLLevel.NOTIFICATION, "BI_COPIED_N_ROWS", new Object[] { rowCount });

	}

	/**
	 * Maps the current source row onto this table's share of the progress range.
	 */
	private void displayProgress(TableDescriptor table, int baseStep, int numStepsPerTable, int rowCount, ResultSet sourceRs)
	throws SQLException
	{
		String msg = ResourceBundleManager.getPluginsString(
			"BI_UPGRADING_TABLE_ROW_X_OF_Y",
			new Object[] { table.getTableName(), Integer.toString(sourceRs.getRow()), Integer.toString(rowCount) }
		);

		// An empty table skips the division below, which would otherwise divide by zero.
		if (rowCount == 0)
			return;

		_progress.setCurrentStatusLabelAlreadyTranslated(msg);

		// For example, baseStep 10, 45 steps per table, 200 rows and row 100 give 10 + 4500/200 =
		// 10 + 22 = 32, rounded down by integer division.
		int targetStep = baseStep + ((sourceRs.getRow() * numStepsPerTable) / rowCount);

		// The count is only ever moved forward, never back.
		if (targetStep > _progress.getCurrentCount())
		{
			_progress.setCurrentCount(targetStep);
		}
	}

	/**
	 * Deletes every row of the schema-qualified table through the given connection before the copy
	 * inserts fresh ones.
	 */
	private void deleteTableContents(Connection connection, String table) throws SQLException
	{
		String deleteSQL = "delete from " + table;
		_logger.log(ODLLevel.NOTIFICATION, "BI_EXECUTING_DELETE_SQL", new Object[] { deleteSQL });
		PreparedStatement deleteStatement = connection.prepareStatement(deleteSQL);
		deleteStatement.executeUpdate();
		deleteStatement.close();
	}
}
