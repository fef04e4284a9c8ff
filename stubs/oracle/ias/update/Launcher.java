// Stand-in for the patch-upgrade host, which can't be had here: it does the host's part only. It
// loads a settings file (stubs/update.properties unless one is named), creates a plan step and the
// BI Platform plug-in, runs examine() and, when that gives SUCCESS, upgrade(), and prints each
// status.
package oracle.ias.update;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;
import oracle.ias.update.plugin.biplatform.BIPlatformPlugin;

public class Launcher
{
	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		try (Reader reader = new FileReader(args.length > 0 ? args[0] : "stubs/update.properties"))
		{
			settings.load(reader);
		}

		BIPlatformPlugin plugin = new BIPlatformPlugin(new PlanStep(settings));
		PluginStatus examined = plugin.examine();
		System.out.println("Examine: " + examined);
		if (examined == PluginStatus.SUCCESS)
		{
			System.out.println("Upgrade: " + plugin.upgrade());
		}
	}
}
