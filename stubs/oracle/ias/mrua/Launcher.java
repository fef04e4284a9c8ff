// Stand-in for the multi-release upgrade host, which can't be had here: it does the host's part
// only. It loads a settings file (stubs/mrua.properties unless one is named), fills the host's
// settings and environment, creates the BI Platform plug-in, runs its precheck and, when that
// gives 0, its upgrade, and prints each return code.
package oracle.ias.mrua;

import java.io.FileReader;
import java.io.Reader;

import oracle.ias.mrua.plugin.biplatform.BIPlatformPlugin;
import oracle.ias.upgrade.Environment;

public class Launcher
{
	public static void main(String[] args) throws Exception
	{
		MRUAProperties settings = new MRUAProperties();
		try (Reader reader = new FileReader(args.length > 0 ? args[0] : "stubs/mrua.properties"))
		{
			settings.load(reader);
		}
		Environment.getEnvironment().putAll(settings);

		BIPlatformPlugin plugin = new BIPlatformPlugin("BIPLATFORM", "BI Platform", "BIPLATFORM",
			settings.getProperty("LogLevel", "NOTIFICATION"), settings);
		int precheck = plugin.doPrecheck(settings);
		System.out.println("Precheck: " + precheck);
		if (precheck == 0)
		{
			System.out.println("Upgrade: " + plugin.doUpgrade(settings));
		}
	}
}
