/*
 * Supplies the exact ordered column list expected for S_NQ_JOB. The inherited check fails unless
 * the table's metadata columns equal this list in both names and order.
 */
package oracle.ias.mrua.plugin.bi;

import java.util.Arrays;
import java.util.List;

/**
 * Scheduler Job.
 *
 */
final class TablePreCheckerS_NQ_JOB extends TablePreCheckerCheckColumns
{
	/**
	 * Order matters because List.equals compares position by position. A renamed, added, missing
	 * or reordered column makes the precheck throw.
	 */
	private static final String[] COLUMNS =
	{
		"JOB_ID",
		"NAME",
		"DESC_TEXT",
		"SCRIPT_TYPE",
		"SCRIPT",
		"MAX_RUNTIME_MS",
		"USER_ID",
		"NEXT_RUNTIME_TS",
		"LAST_RUNTIME_TS",
		"MAX_CNCURRENT_INST",
		"BEGIN_YEAR",
		"BEGIN_MONTH",
		"BEGIN_DAY",
		"END_YEAR",
		"END_MONTH",
		"END_DAY",
		"START_HOUR",
		"START_MINUTE",
		"END_HOUR",
		"END_MINUTE",
		"INTERVAL_MINUTE",
		"TRIGGER_TYPE",
		"TRIGGER_DAY_INT",
		"TRIGGER_WEEK_INT",
		"TRIGGER_RANGE_DOW",
		"TRIGGER_RANGE_DOM",
		"TRIGGER_RANGE_MTH",
		"TRIG_RANGE_DAY_OCC",
		"DELETE_DONE_FLG",
		"DISABLE_FLG",
		"HAS_END_DT_FLG",
		"EXEC_WHEN_MISS_FLG",
		"DEL_SCPT_DONE_FLG",
		"PATH_IN_SCPT_FLG",
		"ISUSER_SCPT_FLG",
		"DELETE_FLG",
		"TZ_NAME",
	};

	@Override
	protected List<String> getExpectedColumns()
	{
		return Arrays.asList(COLUMNS);
	}
}
