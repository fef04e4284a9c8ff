package oracle.ias.mrua.plugin.bi;

import java.util.Arrays;
import java.util.List;

/**
 * Scheduler Run request.
 *
 */
final class TablePreCheckerS_NQ_JOB_PARAM extends TablePreCheckerCheckColumns
{
	// The order is important here
	private static final String[] COLUMNS = {
		"JOB_ID",
		"RELATIVE_ORDER",
		"JOB_PARAM",
		"DELETE_FLG"
	};

	/**
	 * JOB_PARAM is also the column name that ResultSetObjectManipulatorS_NQ_JOB_PARAM rewrites.
	 */
	@Override
	protected List<String> getExpectedColumns()
	{
		return Arrays.asList(COLUMNS);
	}
}
