/*
 * Runs the multi-release BI Platform plug-in in process against the reset schemas. host() seeds a
 * BIPLATFORM 11.1.1.6.0 registry row and copies the example settings into both the plug-in's
 * settings and the Environment. It then builds a fresh plug-in. Each test checks the return codes
 * (0 on success, 13 or 1 otherwise) along with the target rows and the registry.
 */
package oracle.ias.mrua.plugin.biplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.ias.Db;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.upgrade.Environment;

/**
 * Drives the plug-in as the multi-release host launcher does, with its example settings.
 */
class BIPlatformPluginTest
{
	private final MRUAProperties settings = new MRUAProperties();
	private BIPlatformPlugin plugin;

	@BeforeEach
	void host() throws Exception
	{
		Db.reset();
		Db.register("BIPLATFORM", "11.1.1.6.0", "VALID");
		settings.putAll(Db.SETTINGS);
		Environment.getEnvironment().putAll(Db.SETTINGS);
		plugin = new BIPlatformPlugin("BIPLATFORM", "BI Platform", "BIPLATFORM", "NOTIFICATION", settings);
	}

	private static List<String> registry() throws Exception
	{
		return Db.rows("DEV_BIPLATFORM", "select concat_ws(' ', COMP_ID, VERSION, STATUS, UPGRADED) from SYSTEM.SCHEMA_VERSION_REGISTRY");
	}

	@Test
	void prechecksAndUpgradesBothSchedulersThenReportsUpgraded() throws Exception
	{
		assertEquals(0, plugin.doPrecheck(settings));
		assertEquals(0, plugin.doUpgrade(settings));

		assertEquals(List.of("BIPLATFORM 11.1.1.7.0 VALID Y"), registry());
		assertEquals(List.of("1 agent1", "2 agent2"), Db.rows("DEV_BIPLATFORM", "select concat_ws(' ', JOB_ID, NAME) from S_NQ_JOB"));
		// '/shared/_ibots/Sales' and '/users/Ann/_ibots/Mine' become Agents paths, while
		// '/shared/Other/_ibots/x' is left as it was.
		assertEquals(List.of("/shared/Agents/Sales", "/users/Ann/Agents/Mine", "/shared/Other/_ibots/x"), Db.rows("DEV_BIPLATFORM",
			"select JOB_PARAM from S_NQ_JOB_PARAM order by JOB_ID, RELATIVE_ORDER"));
		assertEquals(List.of("Weekly sales"), Db.rows("DEV_BIPLATFORM", "select USER_JOB_NAME from XMLP_SCHED_JOB where JOB_ID = 1"));
		// Once the registry reads 11.1.1.7.0 and upgraded, the precheck gives 1 instead of 0.
		assertEquals(1, plugin.doPrecheck(settings));
	}

	@Test
	void theReportSchedulerMigrationEndsAtTheHostsTotal() throws Exception
	{
		Environment.getEnvironment().setProperty("BiBieeOption", "false");
		assertEquals(0, plugin.doUpgrade(settings));
		// With BiBieeOption false only the report scheduler migrates, and progress ends at 100,
		// the total the settings' UpgradeProgress was built with.
		assertEquals(100, settings.getCmdEnv().getUpgradeProgress().getCurrentCount());
	}

	@Test
	void aColumnThatDiffersOrAMissingTableFailsThePrecheckAndLeavesTheTargetAlone() throws Exception
	{
		Db.execute("BIP10G", "drop table XMLP_SCHED_SUBSCRIPTION");
		// A missing source table and an extra source column each fail the precheck with 13.
		assertEquals(13, plugin.doPrecheck(settings));
		Db.execute("BIEE10G", "alter table S_NQ_JOB_PARAM add EXTRA int");
		assertEquals(13, plugin.doPrecheck(settings));
		// Failed prechecks leave the target untouched: S_NQ_JOB stays empty and the registry keeps
		// 11.1.1.6.0, VALID, not upgraded.
		assertEquals(List.of(), Db.rows("DEV_BIPLATFORM", "select JOB_ID from S_NQ_JOB"));
		assertEquals(List.of("BIPLATFORM 11.1.1.6.0 VALID N"), registry());
	}

	@Test
	void aFailingUpgradeMarksTheRegistryInvalid() throws Exception
	{
		// Dropping a target table makes the upgrade fail partway. The registry then reads INVALID,
		// with the version unchanged.
		Db.execute("DEV_BIPLATFORM", "drop table S_NQ_JOB_PARAM");
		assertEquals(13, plugin.doUpgrade(settings));
		assertEquals(List.of("BIPLATFORM 11.1.1.6.0 INVALID N"), registry());
	}
}
