// Stand-in for the multi-release upgrade host's progress object, which can't be had here: a total
// and a current count, a status label and an upgrade status, each printed as it changes.
package oracle.ias.upgrade;

public class UpgradeProgress
{
	private final int totalCount;
	private int currentCount = 0;

	public UpgradeProgress(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public int getCurrentCount()
	{
		return currentCount;
	}

	public void setCurrentCount(int count)
	{
		currentCount = count;
		System.out.println("Progress: " + currentCount + " of " + totalCount);
	}

	public void incCurrentCount(int increment)
	{
		setCurrentCount(currentCount + increment);
	}

	public void setCurrentStatusLabel(String label)
	{
		System.out.println("Progress: " + label);
	}

	public void statusUpgrading()
	{
		setCurrentStatusLabel("UPGRADING");
	}

	public void statusUpgraded()
	{
		setCurrentStatusLabel("UPGRADED");
	}

	public void statusValid()
	{
		setCurrentStatusLabel("VALID");
	}
}
