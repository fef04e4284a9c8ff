// Stand-in for the multi-release upgrade host's plug-in base class, which can't be had here: it
// keeps the plug-in's type and gives it a logger at the given level.
package oracle.ias.mrua.plugin;

import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;

public abstract class BasePlugin
{
	protected final Logger m_logger;
	private final String pluginType;

	protected BasePlugin(String pluginName, String displayName, String pluginType, String logLevel, MRUAProperties env)
	{
		this.m_logger = ODLLevel.getLogger(pluginName, logLevel);
		this.pluginType = pluginType;
	}

	public String getPluginType()
	{
		return pluginType;
	}
}
