/*
 * Bundles a table name with the manipulator applied to each copied value and with separate
 * prechecks for the source and target tables. preCheckTables runs the source check first, so a
 * source mismatch is reported before the target is examined, and a thrown UpgradeException stops
 * the target check.
 */
package oracle.ias.mrua.plugin.bi;

import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.ias.upgrade.exception.UpgradeException;

class TableDescriptor
{
	private String _name;
	private ResultSetObjectManipulator _manipulator;
	private TablePreChecker _sourceTablePreChecker;
	private TablePreChecker _targetTablePreChecker;

	TableDescriptor(String name, ResultSetObjectManipulator manipulator,
		TablePreChecker sourcePreChecker, TablePreChecker targetPreChecker)
	{
		_name = name;
		_manipulator = manipulator;
		_sourceTablePreChecker = sourcePreChecker;
		_targetTablePreChecker = targetPreChecker;
	}

	String getTableName()
	{
		return _name;
	}

	Object manipulateResultSetObject(Logger logger, String column, Object object)
	{
		return _manipulator.manipulate(logger, column, object);
	}

	void preCheckTables(Logger logger, DBTable source, DBTable target) throws SQLException, UpgradeException
	{
		_sourceTablePreChecker.CheckTable(logger, source);
		_targetTablePreChecker.CheckTable(logger, target);
	}
}
