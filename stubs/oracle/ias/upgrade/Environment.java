// Stand-in for the multi-release upgrade host's run environment, which can't be had here: one
// instance whose getters and setters read and write the settings of their names, as the host's
// launcher loaded them. It opens the target and the old job scheduler connections from their
// connect strings, users and passwords.
package oracle.ias.upgrade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Environment extends Properties
{
	private static final Environment environment = new Environment();

	private Connection targetDBConnection = null;
	private Connection bieeSourceDBConnection = null;

	public static Environment getEnvironment()
	{
		return environment;
	}

	public Connection getTargetDBConnection() throws SQLException
	{
		if (targetDBConnection == null || targetDBConnection.isClosed())
			targetDBConnection = DriverManager.getConnection(
				getTargetConnectString(), getBiTargetUserName(), getBiTargetPassword());
		return targetDBConnection;
	}

	public Connection getBieeSourceDBConnection() throws SQLException
	{
		if (bieeSourceDBConnection == null || bieeSourceDBConnection.isClosed())
			bieeSourceDBConnection = DriverManager.getConnection(
				getProperty("BieeSourceConnectString"), getBiBieeUserName(), getProperty("BiBieePassword"));
		return bieeSourceDBConnection;
	}

	public boolean isBiBieeOption()
	{
		return Boolean.parseBoolean(getProperty("BiBieeOption"));
	}

	public boolean isBiBipOption()
	{
		return Boolean.parseBoolean(getProperty("BiBipOption"));
	}

	public void setBiUserName(String name)
	{
		setProperty("BiUserName", name);
	}

	public void setBiPassword(char[] password)
	{
		setProperty("BiPassword", new String(password));
	}

	public String getBiUserName() { return getProperty("BiUserName"); }
	public String getBiPassword() { return getProperty("BiPassword"); }
	public String getBiBieeUserName() { return getProperty("BiBieeUserName"); }
	public String getBiBipUserName() { return getProperty("BiBipUserName"); }
	public String getBiBipPassword() { return getProperty("BiBipPassword"); }
	public String getBiTargetUserName() { return getProperty("BiTargetUserName"); }
	public String getBiTargetPassword() { return getProperty("BiTargetPassword"); }
	public String getBipSourceConnectString() { return getProperty("BipSourceConnectString"); }
	public String getBipSourceType() { return getProperty("BipSourceType"); }
	public String getSourceConnectString() { return getProperty("SourceConnectString"); }
	public String getSourceType() { return getProperty("SourceType"); }
	public String getTargetConnectString() { return getProperty("TargetConnectString"); }
	public String getTargetType() { return getProperty("TargetType"); }
	public String getTargetUserName() { return getProperty("TargetUserName"); }
	public String getTargetPassword() { return getProperty("TargetPassword"); }
	public String getTargetMrc() { return getProperty("TargetMrc"); }
}
