// Stand-in for the patch-upgrade host's exception, which can't be had here.
package oracle.ias.update.exception;

public class UpgradeException extends Exception
{
	public UpgradeException(String message)
	{
		super(message);
	}
}
