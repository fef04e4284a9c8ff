/*
 * Test helper for the schemas, using the multi-release launcher's example settings. connect()
 * derives each schema's URL and user from one connect string. reset() rebuilds the schemas from
 * classpath SQL resources and seeds rows. register(), execute(), run() and rows() then set up or
 * read the data the tests check. Every call opens and closes its own connection, so the loaded
 * settings are the only shared state.
 */
package oracle.ias;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The schemas of setup-db.sh, reached with the example settings of the multi-release launcher.
 */
public final class Db
{
	/**
	 * Loaded once when the class initializes, from a path relative to the working directory; if
	 * the file is missing, the class fails to initialize.
	 */
	public static final Properties SETTINGS = load("stubs/mrua.properties");

	public static Properties load(String file)
	{
		Properties settings = new Properties();
		try (Reader reader = new FileReader(file))
		{
			settings.load(reader);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	public static Connection connect(String schema) throws SQLException
	{
		// The URL is the target connect string with every DEV_BIPLATFORM replaced by the schema
		// name, which is also the user. For schema BIP10G the URL names BIP10G, and the login is
		// BIP10G with the shared password.
		return DriverManager.getConnection(SETTINGS.getProperty("TargetConnectString").replace("DEV_BIPLATFORM", schema),
			schema, SETTINGS.getProperty("TargetPassword"));
	}

	/**
	 * Makes the three schemas anew, fills the old ones with the test rows and empties the registry.
	 */
	public static void reset() throws Exception
	{
		// Resources run in the order given, each one split into statements and run on its own
		// connection.
		run("DEV_BIPLATFORM", "/sql/biee10g.sql", "/sql/quartz.sql", "/sql/biplatform.sql");
		run("BIP10G", "/sql/bip10g.sql", "/sql/quartz.sql", "/bip10g-rows.sql");
		run("BIEE10G", "/sql/biee10g.sql");
		execute("BIEE10G", "insert into S_NQ_JOB (JOB_ID, NAME, SCRIPT) values (1, 'agent1', 's'), (2, 'agent2', 't')",
			"insert into S_NQ_JOB_PARAM values (1, 0, '/shared/_ibots/Sales', 0), (1, 1, '/users/Ann/_ibots/Mine', 0),"
				+ " (2, 0, '/shared/Other/_ibots/x', 0)");
		// The registry is emptied last, so each test starts with no registered components and adds
		// its own rows through register().
		execute("DEV_BIPLATFORM", "delete from SYSTEM.SCHEMA_VERSION_REGISTRY");
	}

	public static void register(String compId, String version, String status) throws SQLException
	{
		try (Connection c = connect("DEV_BIPLATFORM"); PreparedStatement ps = c.prepareStatement(
			"insert into SYSTEM.SCHEMA_VERSION_REGISTRY (MRC_NAME, COMP_ID, OWNER, VERSION, STATUS) values ('DEV', ?, 'DEV_BIPLATFORM', ?, ?)"))
		{
			ps.setString(1, compId);
			ps.setString(2, version);
			ps.setString(3, status);
			ps.executeUpdate();
		}
	}

	public static void run(String schema, String... resources) throws Exception
	{
		for (String resource : resources)
		{
			try (InputStream in = Db.class.getResourceAsStream(resource))
			{
				// Splits on a semicolon followed by optional whitespace and a newline, so a
				// semicolon in the middle of a line stays inside its statement. A resource that is
				// not found gives a null stream and a NullPointerException here.
				execute(schema, new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"));
			}
		}
	}

	public static void execute(String schema, String... sql) throws SQLException
	{
		try (Connection c = connect(schema); Statement st = c.createStatement())
		{
			// Statements run in sequence on one connection; the first failure throws and skips the
			// rest.
			for (String one : sql)
				st.execute(one);
		}
	}

	/**
	 * The first column of each row.
	 */
	public static List<String> rows(String schema, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<>();
		try (Connection c = connect(schema); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			// Each row's first column is read as text, and SQL NULL becomes a null element.
			while (rs.next())
				rows.add(rs.getString(1));
		}
		return rows;
	}
}
