// Stand-in for the multi-release upgrade host's exception, which can't be had here.
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception
{
	public UpgradeException(String message)
	{
		super(message);
	}
}
