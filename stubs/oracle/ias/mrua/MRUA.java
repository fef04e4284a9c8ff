// Stand-in for the multi-release upgrade host's main class, which can't be had here: only its
// test of a customer database connection, which opens a JDBC connection from the connect string.
package oracle.ias.mrua;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MRUA
{
	/**
	 * Here the JDBC URL alone picks the driver, so the database type is not read. The plug-ins ask
	 * for the connection to be kept (the last argument), and it is handed back open.
	 */
	public static Connection testCustomerDatabaseConnection(String databaseType, String user, String password,
		String connectString, boolean keep) throws SQLException
	{
		return DriverManager.getConnection(connectString, user, password);
	}
}
