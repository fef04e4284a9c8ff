// Stand-in for the patch-upgrade host's plug-in base class, which can't be had here. Its getters
// read the plan step's settings for a component id (<id>.SchemaName and so on), and its script
// engine stand-in only checks a script: the engine runs the database types that DBType names,
// none of which runs here.
package oracle.ias.update.plugin;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.biplatform.DBType;

public abstract class UpgradePlugin
{
	public enum PluginStatus { SUCCESS, FAILURE, ALREADY_UPGRADED }

	protected final Logger m_logger;
	private final PlanStep step;

	public UpgradePlugin(PlanStep step)
	{
		this.step = step;
		this.m_logger = ODLLevel.getLogger(getClass().getName(), step.getProperty("LogLevel", "NOTIFICATION"));
	}

	public abstract PluginStatus examine();

	public abstract PluginStatus doUpgrade();

	public abstract PluginStatus upgrade();

	private String getSetting(String name) throws UpgradeException
	{
		String value = step.getProperty(name);
		if (value == null)
			throw new UpgradeException("The plan step has no setting " + name);
		return value;
	}

	public Connection getDBAConnection(String compId) throws SQLException, UpgradeException
	{
		return DriverManager.getConnection(getConnectionString(compId),
			getSetting(compId + ".DBAUserName"), getSetting(compId + ".DBAPassword"));
	}

	public String getSchemaName(String compId) throws UpgradeException { return getSetting(compId + ".SchemaName"); }
	public String getSchemaPassword(String compId) throws UpgradeException { return getSetting(compId + ".SchemaPassword"); }
	public String getConnectionString(String compId) throws UpgradeException { return getSetting(compId + ".ConnectionString"); }
	public String getDatabaseType(String compId) throws UpgradeException { return getSetting(compId + ".DatabaseType"); }
	public String getComponentOracleHome() throws UpgradeException { return getSetting("ComponentOracleHome"); }
	public String getTempDirectory() throws UpgradeException { return getSetting("TempDirectory"); }

	public DBType getDatabaseTypeEnum(String compId) throws UpgradeException
	{
		return DBType.lookupBySchemaVersionType(getDatabaseType(compId));
	}

	public void setProgressPercent(int percent)
	{
		System.out.println("Progress: " + percent + "%");
	}

	/**
	 * The first word of script names the script file, and the words after it are its arguments,
	 * put in place of &&1, &&2 and so on as each line is printed. Gives false when the connection
	 * fails or when a line calls a script file that does not exist.
	 */
	public boolean executeJDBCEngineScript(DBType dbType, String connectString, String schema, String password,
		String script) throws Exception
	{
		try
		{
			DriverManager.getConnection(connectString, schema, password).close();
		}
		catch (SQLException e)
		{
			m_logger.log(ODLLevel.ERROR, "JDBC engine cannot connect: " + e.getMessage());
			return false;
		}
		String[] words = script.split(" ");
		String call = dbType.getCallScript();
		boolean ok = true;
		for (String line : Files.readAllLines(new File(words[0]).toPath()))
		{
			for (int i = 1; i < words.length; i++)
				line = line.replace("&&" + i, words[i]);
			System.out.println("JDBC engine: " + line);
			if (line.startsWith(call) && !new File(line.substring(call.length()).split(" ")[0]).exists())
				ok = false;
		}
		return ok;
	}
}
