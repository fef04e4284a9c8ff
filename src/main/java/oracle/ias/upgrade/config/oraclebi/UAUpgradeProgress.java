/*
 * Adapts the plug-ins' progress view to the upgrade host's UpgradeProgress. Each of the four calls
 * is forwarded to the wrapped object, and this class keeps no state beyond that reference.
 */
package oracle.ias.upgrade.config.oraclebi;

import oracle.ias.upgrade.UpgradeProgress;

/**
 * Hands each progress call on to the upgrade host's progress object.
 */
public class UAUpgradeProgress implements ProgressInterface
{
	private final UpgradeProgress _progress;

	public UAUpgradeProgress(UpgradeProgress progress)
	{
		_progress = progress;
	}

	@Override
	public int getTotalCount()
	{
		return _progress.getTotalCount();
	}

	@Override
	public int getCurrentCount()
	{
		return _progress.getCurrentCount();
	}

	@Override
	public void setCurrentCount(int count)
	{
		_progress.setCurrentCount(count);
	}

	@Override
	public void setCurrentStatusLabelAlreadyTranslated(String label)
	{
		// The label is passed on exactly as given, with no translation step here.
		_progress.setCurrentStatusLabel(label);
	}
}
