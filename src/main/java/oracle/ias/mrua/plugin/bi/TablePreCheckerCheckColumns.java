package oracle.ias.mrua.plugin.bi;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Check a table's column names against a predefined list.
 *
 */
abstract class TablePreCheckerCheckColumns implements TablePreChecker
{
	/**
	 * This is final, so subclasses only supply the names. The list comparison is exact in name,
	 * case, order and count, so one extra or moved column fails.
	 */
	@Override
	public final void CheckTable(Logger logger, DBTable table) throws SQLException, UpgradeException
	{
		List<String> columns = table.listColumns();
		List<String> expectedColumns = getExpectedColumns();

		if (columns.equals(expectedColumns) == false)
		{
			logger.log(ODLLevel.TRACE,
				"Expected [" + expectedColumns.toString() + "], read [" + columns.toString() + "]");

			throw new UpgradeException(ResourceBundleManager.getPluginsString("BI_TABLE_NON_DEFAULT_COLUMNS",
					new Object[]{table.getSchemaDotTable(), table}));
		}
	}

	/**
	 * Return table column names for the specific table in the same order as they appear in the table definition.
	 * @return table column names for the specific table in the same order as they appear in the table definition.
	 */
	protected abstract List<String> getExpectedColumns();
}
