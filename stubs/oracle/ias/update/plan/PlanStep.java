// Stand-in for the patch-upgrade host's plan step, which can't be had here: the settings of one
// upgrade step, as the host's launcher loaded them.
package oracle.ias.update.plan;

import java.util.Properties;

public class PlanStep extends Properties
{
	public PlanStep(Properties settings)
	{
		putAll(settings);
	}
}
