package oracle.ias.mrua.plugin.bi;

import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;

/**
 * Scheduler Run request table change agent path to job path within JOB_PARAM column.
 *
 */
class ResultSetObjectManipulatorS_NQ_JOB_PARAM implements ResultSetObjectManipulator
{
	@Override
	public Object manipulate(Logger logger, String columnName, Object in)
	{
		// Only JOB_PARAM is rewritten, and the cast below relies on that column reading as a
		// String.
		if (columnName.equals("JOB_PARAM") == false)
		{
			// Not the required column, leave the value intact.
			return in;
		}

		String sIn = (String) in;

		if (sIn == null)
		{
			return null;
		}

		// Only a leading prefix is replaced, so "/shared/_ibots/x" becomes "/shared/Agents/x" and
		// other paths come back unchanged.
		String sOut = sIn.replaceFirst("^/shared/_ibots/", "/shared/Agents/");

		// Pattern to match Agents (_ibots) folder in a user's own folder, for example Administrator's _ibots folder.
		sOut = sOut.replaceFirst("^/users/([^/]*+)/_ibots/", "/users/$1/Agents/");

		if (logger.isLoggable(ODLLevel.TRACE) && !sIn.equals(sOut))
		{
			logger.log(ODLLevel.TRACE, "Changed " + sIn + " to " + sOut);
		}

		return sOut;
	}
}
