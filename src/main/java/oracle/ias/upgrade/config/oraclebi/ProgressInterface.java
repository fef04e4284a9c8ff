package oracle.ias.upgrade.config.oraclebi;

/**
 * The progress bar as the BI plug-ins see it: a total and a current step count, and a status label
 * whose text is already translated.
 */
public interface ProgressInterface
{
	int getTotalCount();

	int getCurrentCount();

	void setCurrentCount(int count);

	void setCurrentStatusLabelAlreadyTranslated(String label);
}
