// Stand-in for the driver class that the migration tool loads for "-t mysql". That driver can't
// be used here, so this one hands jdbc:mysql: URLs on to MariaDB Connector/J as jdbc:mariadb:.
package com.mysql.jdbc;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
	private static final String PREFIX = "jdbc:mysql:";

	private final java.sql.Driver mariadb = new org.mariadb.jdbc.Driver();

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		return acceptsURL(url) ? mariadb.connect("jdbc:mariadb:" + url.substring(PREFIX.length()), info) : null;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return mariadb.getPropertyInfo(url, info);
	}

	@Override
	public int getMajorVersion()
	{
		return mariadb.getMajorVersion();
	}

	@Override
	public int getMinorVersion()
	{
		return mariadb.getMinorVersion();
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
