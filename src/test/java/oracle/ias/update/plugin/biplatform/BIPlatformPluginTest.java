/*
 * Tests the patch-upgrade BI Platform plug-in in process. Each test loads the example settings,
 * points TempDirectory at a JUnit temp folder and reseeds the registry with BISCHEDULER and
 * BIPUBLISHER rows. It then registers a BIPLATFORM version and calls examine() or upgrade() on a
 * new plug-in. script() reads the SQL script the plug-in writes into the temp folder. supplier()
 * builds the absolute path that each expected script line names.
 */
package oracle.ias.update.plugin.biplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.ias.Db;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;

/**
 * Drives the plug-in as the patch-upgrade host launcher does, with its example settings and home.
 */
class BIPlatformPluginTest
{
	/**
	 * A field initializer, so JUnit's new instance per test gives each test its own settings and
	 * property changes don't carry over.
	 */
	private final Properties settings = Db.load("stubs/update.properties");

	@TempDir
	Path temp;

	@BeforeEach
	void registry() throws Exception
	{
		settings.setProperty("TempDirectory", temp.toString());
		// Only the registry is reset here; the schemas keep whatever earlier tests left in them.
		Db.execute("DEV_BIPLATFORM", "delete from SYSTEM.SCHEMA_VERSION_REGISTRY");
		Db.register("BISCHEDULER", "11.1.1.5.0", "VALID");
		Db.register("BIPUBLISHER", "11.1.1.5.0", "VALID");
	}

	private PluginStatus upgrade()
	{
		return new BIPlatformPlugin(new PlanStep(settings)).upgrade();
	}

	private List<String> script() throws Exception
	{
		return Files.readAllLines(temp.resolve("upgradebiplatform.sql"));
	}

	private static String supplier(String home, String step, String type, String supplier)
	{
		// For example, supplier("stubs/home", "11.1.1.6.0/11.1.1.5.0", "oracle", "bi") gives the
		// absolute form of
		// stubs/home/bifoundation/update/11.1.1.6.0/11.1.1.5.0/oracle/bi/upgradebi.sql.
		return new File(home + "/bifoundation/update/" + step + "/" + type + "/" + supplier + "/upgrade" + supplier + ".sql")
			.getAbsolutePath();
	}

	@Test
	void examinesAndUpgradesFrom11_1_1_5_0() throws Exception
	{
		Db.register("BIPLATFORM", "11.1.1.5.0", "VALID");
		assertEquals(PluginStatus.SUCCESS, new BIPlatformPlugin(new PlanStep(settings)).examine());
		assertEquals(PluginStatus.SUCCESS, upgrade());

		// From 11.1.1.5.0 the script chains both steps in version order. First come bi and bip for
		// 11.1.1.6.0, then epm and bi for 11.1.1.7.0. Each line passes the schema as &&1.
		assertEquals(List.of("ALTER SESSION SET CURRENT_SCHEMA=&&1;",
			"@@" + supplier("stubs/home", "11.1.1.6.0/11.1.1.5.0", "oracle", "bi") + " &&1",
			"@@" + supplier("stubs/home", "11.1.1.6.0/11.1.1.5.0", "oracle", "bip") + " &&1",
			"@@" + supplier("stubs/home", "11.1.1.7.0/11.1.1.6.0", "oracle", "epm") + " &&1",
			"@@" + supplier("stubs/home", "11.1.1.7.0/11.1.1.6.0", "oracle", "bi") + " &&1"), script());
		// The query reads every registry row, so the single expected row shows the BISCHEDULER and
		// BIPUBLISHER rows seeded in registry() are gone after the upgrade.
		assertEquals(List.of("BIPLATFORM 11.1.1.7.0 VALID"), Db.rows("DEV_BIPLATFORM",
			"select concat_ws(' ', COMP_ID, VERSION, STATUS) from SYSTEM.SCHEMA_VERSION_REGISTRY"));
	}

	@Test
	void examinesAnUpgradedOrIncompatibleVersion() throws Exception
	{
		Db.register("BIPLATFORM", "11.1.1.7.0", "VALID");
		// A registered 11.1.1.7.0 counts as already upgraded, while the older 11.1.1.2.0 makes
		// examine() fail.
		assertEquals(PluginStatus.ALREADY_UPGRADED, new BIPlatformPlugin(new PlanStep(settings)).examine());
		Db.execute("DEV_BIPLATFORM", "update SYSTEM.SCHEMA_VERSION_REGISTRY set VERSION = '11.1.1.2.0'");
		assertEquals(PluginStatus.FAILURE, new BIPlatformPlugin(new PlanStep(settings)).examine());
	}

	@Test
	void anEngineFailureMarksTheRegistryInvalid() throws Exception
	{
		Db.register("BIPLATFORM", "11.1.1.6.0", "VALID");
		// A wrong schema password makes the SQL step fail, which turns the BIPLATFORM registry row
		// INVALID.
		settings.setProperty("BIPLATFORM.SchemaPassword", "not the password");
		assertEquals(PluginStatus.FAILURE, upgrade());
		assertEquals(List.of("INVALID"), Db.rows("DEV_BIPLATFORM",
			"select STATUS from SYSTEM.SCHEMA_VERSION_REGISTRY where COMP_ID = 'BIPLATFORM'"));
	}

	@Test
	void sqlServerCallsNameTheDatabaseAndTheSchema() throws Exception
	{
		Db.register("BIPLATFORM", "11.1.1.6.0", "VALID");
		// Builds a home in the temp folder holding only the mssql bip script for the 11.1.1.6.0 to
		// 11.1.1.7.0 step, so the script must contain exactly that one call.
		String script = supplier(temp.toString(), "11.1.1.7.0/11.1.1.6.0", "mssql", "bip");
		new File(script).getParentFile().mkdirs();
		Files.writeString(Path.of(script), "-- bip\n");
		settings.setProperty("ComponentOracleHome", temp.toString());
		settings.setProperty("BIPLATFORM.DatabaseType", "Microsoft SQL Server");
		settings.setProperty("BIPLATFORM.ConnectionString", settings.getProperty("BIPLATFORM.ConnectionString") + "&;DatabaseName=BIDB");

		assertEquals(PluginStatus.SUCCESS, upgrade());
		// The DatabaseName appended to the connect string becomes v1, and the schema user becomes
		// v2.
		assertEquals(List.of(":r " + script + " -v v1=BIDB v2=DEV_BIPLATFORM"), script());
	}
}
