/*
 * Returns every value unchanged, so rows are copied exactly as read.
 */
package oracle.ias.mrua.plugin.bi;

import java.util.logging.Logger;

class ResultSetObjectManipulatorNull implements ResultSetObjectManipulator
{
	@Override
	public Object manipulate(Logger logger, String columnName, Object in)
	{
		return in;
	}
}
