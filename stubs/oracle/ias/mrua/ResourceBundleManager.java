// Stand-in for the multi-release upgrade host's message bundles, which can't be had here: a
// plug-in message reads as its key followed by its arguments.
package oracle.ias.mrua;

import java.util.Arrays;

public class ResourceBundleManager
{
	public static String getPluginsString(String key, Object[] args)
	{
		return key + " " + Arrays.toString(args);
	}
}
