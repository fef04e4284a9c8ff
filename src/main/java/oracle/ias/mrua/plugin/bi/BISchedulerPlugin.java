/*
 * Upgrades two scheduler tables from a source schema to a target schema in two stages. The
 * precheck stage checks each table's columns in both schemas against fixed lists. The upgrade
 * stage then copies the rows through CopyDB, applying each table's value manipulator. Both stages
 * walk the same descriptor array in its declared order.
 */
package oracle.ias.mrua.plugin.bi;

import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.config.oraclebi.ProgressInterface;
import oracle.ias.upgrade.config.oraclebi.UAUpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public class BISchedulerPlugin
{
	/**
	 * Each descriptor holds a name, a value manipulator, a source checker and a target checker.
	 * The same checker class serves both sides, so source and target must each match that table's
	 * fixed column list. S_NQ_JOB rows pass through unchanged, while S_NQ_JOB_PARAM values are
	 * rewritten during the copy.
	 */
	static final TableDescriptor[] _tables =
	{
		  new TableDescriptor(
			"S_NQ_JOB",
			new ResultSetObjectManipulatorNull(),
			new TablePreCheckerS_NQ_JOB(),
			new TablePreCheckerS_NQ_JOB())
		, new TableDescriptor(
			"S_NQ_JOB_PARAM",
			new ResultSetObjectManipulatorS_NQ_JOB_PARAM(),
			new TablePreCheckerS_NQ_JOB_PARAM(),
			new TablePreCheckerS_NQ_JOB_PARAM())
	};

	/**
	 * Only connection details are logged here; no rows are read or changed.
	 */
	public void doPrecheck(Logger logger, ValidatedDBSchema src, ValidatedDBSchema dest)
	throws SQLException, UpgradeException
	{
		src.logConnectionDetails("BIEE source");
		dest.logConnectionDetails("target");
		perTablePreChecks(logger, _tables, src, dest);
	}

	public void doUpgrade(Logger logger, ValidatedDBSchema src, ValidatedDBSchema target, UAUpgradeProgress progress)
	throws SQLException, UpgradeException
	{
		doUpgrade(logger, src, target, _tables, progress);
	}

	/**
	 * Taking the descriptor array and a ProgressInterface as parameters lets a caller run the copy
	 * on any set of tables.
	 */
	static void doUpgrade(Logger logger, ValidatedDBSchema src, ValidatedDBSchema target, TableDescriptor[] tables,
		ProgressInterface progress)
	throws SQLException, UpgradeException
	{
		logger.log(ODLLevel.NOTIFICATION, "BI_PLUGIN_UPGRADE_STARTED");

		// For each table in turn, select records from the source and insert them into the destination.
		new CopyDB(logger, progress).copySourceTableDataToTarget(src, target, tables);

		logger.log(ODLLevel.NOTIFICATION, "BI_PLUGIN_UPGRADE_FINISHED");
	}

	static void perTablePreChecks(Logger logger, TableDescriptor[] descriptors,
		ValidatedDBSchema schemaSrc, ValidatedDBSchema schemaTgt)
	throws SQLException, UpgradeException
	{
		// The first table whose check throws UpgradeException stops the loop, so later tables go
		// unchecked.
		for (TableDescriptor descriptor : descriptors)
		{
			DBTable sourceTable = new DBTable(schemaSrc, descriptor.getTableName(), logger);
			DBTable targetTable = new DBTable(schemaTgt, descriptor.getTableName(), logger);
			logger.log(ODLLevel.TRACE, "Running precheck on " + descriptor.getTableName());
			descriptor.preCheckTables(logger, sourceTable, targetTable);
		}
	}
}
