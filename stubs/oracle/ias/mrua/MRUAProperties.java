// Stand-in for the multi-release upgrade host's settings, which can't be had here: each getter
// reads the setting of its name, as the host's launcher loaded them, and getCmdEnv() gives the
// run's progress object and whether the host runs as a GUI.
package oracle.ias.mrua;

import java.util.Properties;

import oracle.ias.upgrade.UpgradeProgress;

public class MRUAProperties extends Properties
{
	private final CmdEnv cmdEnv = new CmdEnv();

	public class CmdEnv
	{
		private final UpgradeProgress upgradeProgress = new UpgradeProgress(100);

		public UpgradeProgress getUpgradeProgress()
		{
			return upgradeProgress;
		}

		public boolean isGUIMode()
		{
			return Boolean.parseBoolean(getProperty("GUIMode"));
		}
	}

	public CmdEnv getCmdEnv()
	{
		return cmdEnv;
	}

	public String getTypeOfUpgrade() { return getProperty("TypeOfUpgrade"); }
	public String getOracleHome() { return getProperty("OracleHome"); }
	public String getDBConnectString() { return getProperty("DBConnectString"); }
	public String getHostPortSid() { return getProperty("HostPortSid"); }
	public String getOracleSid() { return getProperty("OracleSid"); }
	public String getRepcaOracleHome() { return getProperty("RepcaOracleHome"); }
	public String getOIDAdministrator() { return getProperty("OIDAdministrator"); }
	public String getOIDHost() { return getProperty("OIDHost"); }
	public String getOIDSSLPort() { return getProperty("OIDSSLPort"); }
	public String getDBGlobalName() { return getProperty("DBGlobalName"); }
	public String getVersioningPackage() { return getProperty("VersioningPackage"); }
	public String getMainLogPath() { return getProperty("MainLogPath"); }
	public String getOutLogPath() { return getProperty("OutLogPath"); }
	public String getMRCDir() { return getProperty("MRCDir"); }
	public String getMrcVersion() { return getProperty("MrcVersion"); }
	public String getSourceMrc() { return getProperty("SourceMrc"); }
	public String getTargetMrc() { return getProperty("TargetMrc"); }
	public String getErrorMode() { return getProperty("ErrorMode"); }
	public String getCheckMode() { return getProperty("CheckMode"); }
	public String getUpgradeMode() { return getProperty("UpgradeMode"); }
	public String getXmlFileName() { return getProperty("XmlFileName"); }
	public String getDatabaseProductName() { return getProperty("DatabaseProductName"); }
	public String getDatabaseProductVersion() { return getProperty("DatabaseProductVersion"); }
	public String getDriverName() { return getProperty("DriverName"); }
	public String getDriverVersion() { return getProperty("DriverVersion"); }
	public String getSourceType() { return getProperty("SourceType"); }
	public String getSourceConnectString() { return getProperty("SourceConnectString"); }
	public String getSourceUserName() { return getProperty("SourceUserName"); }
	public String getSourceDatabaseProductName() { return getProperty("SourceDatabaseProductName"); }
	public String getSourceDatabaseProductVersion() { return getProperty("SourceDatabaseProductVersion"); }
	public String getSourceDriverName() { return getProperty("SourceDriverName"); }
	public String getSourceDriverVersion() { return getProperty("SourceDriverVersion"); }
	public String getSourceCharacterSet() { return getProperty("SourceCharacterSet"); }
	public String getTargetType() { return getProperty("TargetType"); }
	public String getTargetConnectString() { return getProperty("TargetConnectString"); }
	public String getTargetUserName() { return getProperty("TargetUserName"); }
	public String getBiUserName() { return getProperty("BiUserName"); }
	public String getTargetDatabaseProductName() { return getProperty("TargetDatabaseProductName"); }
	public String getTargetDatabaseProductVersion() { return getProperty("TargetDatabaseProductVersion"); }
	public String getTargetDriverName() { return getProperty("TargetDriverName"); }
	public String getTargetDriverVersion() { return getProperty("TargetDriverVersion"); }
	public String getTargetCharacterSet() { return getProperty("TargetCharacterSet"); }
}
