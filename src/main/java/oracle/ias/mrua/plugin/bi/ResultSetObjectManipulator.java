package oracle.ias.mrua.plugin.bi;

import java.util.logging.Logger;

/**
 * Called for every column value of every copied row. The return value is inserted as is, including
 * null.
 */
interface ResultSetObjectManipulator
{
	/**
	 * Modify the object present at the specified ResultSet column if necessary.
	 * @param columnName The table column name.
	 * @param object The ResultSet column object to manipulate.
	 * @return The manipulated or original object.
	 */
	abstract Object manipulate(Logger logger, String columnName, Object object);
}
