/*
 * Unit tests for the engine's name helpers: the database name taken from the user or the connect
 * string, and the log and error file names derived from a log file.
 */
package oracle.ias.update.plugin.biplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;

class JDBCEngineUtilTest
{
	@Test
	void theDatabaseNameIsTheOracleUserOrTheLastDatabaseNameOfTheConnectString()
	{
		assertEquals("DEV_BIPLATFORM", JDBCEngineUtil.getDBUserOrDBName(DBType.ORACLE, "host:1521:orcl", "DEV_BIPLATFORM"));
		// When DatabaseName appears twice, the last one wins. A value holding '=' gives null, and
		// so does a null connect string.
		assertEquals("B", JDBCEngineUtil.getDBUserOrDBName(DBType.MSSQL, "//h:1433;DatabaseName=A;DatabaseName=B", "S"));
		assertNull(JDBCEngineUtil.getDBUserOrDBName(DBType.DB2, "//h:50000;DatabaseName=A=B", "S"));
		assertNull(JDBCEngineUtil.getDBUserOrDBName(DBType.MSSQL, null, "S"));
	}

	@Test
	void logAndErrorFilesSitBesideTheLogFile()
	{
		assertEquals("/logs/run.err", JDBCEngineUtil.getJDBCEngineErrorFileName(new File("/logs/run.log")));
		// A bare file name gets "." as its directory, and the component name is joined before the
		// .log suffix.
		assertEquals("." + File.separator + "run_BIPLATFORM.log", JDBCEngineUtil.getJDBCEngineLogFileName(new File("run"), "BIPLATFORM"));
		assertNull(JDBCEngineUtil.getJDBCEngineErrorFileName(null));
	}
}
