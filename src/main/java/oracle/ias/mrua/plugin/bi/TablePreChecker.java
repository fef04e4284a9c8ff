package oracle.ias.mrua.plugin.bi;

import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Single responsibility that a plugin should implement which checks that source and target table
 * definitions match. In particular that the table columns and in the same order.
 *
 */
interface TablePreChecker
{
	/**
	 * Throws UpgradeException when the table does not meet the checker's expectations.
	 * SQLException from metadata reads propagates.
	 */
	public abstract void CheckTable(Logger logger, DBTable table) throws SQLException, UpgradeException;
}
