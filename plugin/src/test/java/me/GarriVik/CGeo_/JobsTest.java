/*
 * Drives the plugin through ServerRun: each test starts a fresh server, feeds it console lines,
 * "@Name" player lines and block actions, then checks the printed output, the saved config.yml
 * text and the printed blocks or inventories. Most tests first build the same GeoChest with
 * OLD_OAK. Each run call clears the output, so an assertion sees only what its own lines printed.
 */
package me.GarriVik.CGeo_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

// One test for each job of jobs.md, in its order.
class JobsTest extends ServerRun {

	/**
	 * The log book as dumped when Alice is the only finder; page breaks print as a backslash and
	 * an n, hence the doubled backslash in the literal.
	 */
	static final String LOG = "WRITTEN_BOOK x1 title=§bGeoChest Log author=§bCGeo_ pages=[§1§lGeoChest found by:§0\\n\\n1. Alice\\n]";

	/**
	 * The admin permission must exist only while the server runs; stopping removes it.
	 */
	@Test
	void enableWritesConfigAndStartsMetricsDisableRemovesPermission() throws Exception {
		String log = start();
		assertTrue(log.contains("[CGeo_] Plugin loaded!") && log.contains("[CGeo_ Metrics]"));
		assertTrue(server.permissions.contains("CGeo_.admin"));
		assertTrue(config().contains("chest_found: ") && config().contains("log_who_found: ") && config().contains("metrics: true"));
		server.stop();
		assertFalse(server.permissions.contains("CGeo_.admin"));
	}

	/**
	 * Console help lists admin lines; a plain player sees neither reload nor wand, while an op
	 * also sees hint remove.
	 */
	@Test
	void help() throws Exception {
		start();
		String console = run("cg");
		assertTrue(console.contains("/cg list") && console.contains("/cg config reload"));
		String player = run("@Alice /cg");
		assertTrue(player.contains("[Alice] §b/cg list"));
		assertFalse(player.contains("reload") || player.contains("/cg wand"));
		assertTrue(run("op Op", "@Op /cg").contains("[Op] §b/cg hint remove"));
	}

	/**
	 * A player's list hides the last digit of each coordinate, so 12 and -3 print as 1_ and -_,
	 * and shows no [?] while no hint is set.
	 */
	@Test
	void chestList() throws Exception {
		start();
		assertTrue(run("cg list").contains("§c[CGeo_] Sorry, but there aren't any chests"));
		run(OLD_OAK);
		assertTrue(run("cg list").contains("§7- §f'Old Oak'§7 (0 found)"));
		String player = run("@Alice /cg list");
		assertTrue(player.contains("[Alice] - 'Old Oak' (0 found, coords: x: 1_, z: -_)"));
		assertFalse(player.contains("[?]"));
	}

	/**
	 * One right click on the chest at 12 61 -3 counts as Alice's find, for the console and for
	 * other players alike.
	 */
	@Test
	void topList() throws Exception {
		start();
		assertTrue(run("cg top").contains("Sorry, but there are no people to display"));
		run(OLD_OAK);
		run("@Alice right 12 61 -3");
		assertTrue(run("cg top").contains("§61. §fAlice§7 (1)"));
		assertTrue(run("@Bob /cg top").contains("[Bob] §61. §fAlice§7 (1)"));
	}

	/**
	 * The message edited on disk must be used after config reload.
	 */
	@Test
	void configReload() throws Exception {
		start();
		run(OLD_OAK);
		write(config().replace("You have found a GeoChest!", "Reloaded text!"));
		assertTrue(run("cg config reload").contains("Config reloaded"));
		assertTrue(run("@Alice right 12 61 -3").contains("[Alice] §b[CGeo_] §7Reloaded text!"));
	}

	@Test
	void wandForOpsOnly() throws Exception {
		start();
		assertTrue(run("op Op", "@Op /cg wand", "@Op inv").contains("slot 0: BLAZE_ROD x1 name=Selecting tool lore=[GeoChest area selecting tool]"));
		assertFalse(run("@Alice /cg wand", "@Alice inv").contains("BLAZE_ROD"));
	}

	/**
	 * The right click lands on the chest just set, and the area message must appear only once
	 * across that click and the later slot click.
	 */
	@Test
	void areaSelection() throws Exception {
		start();
		run("op Op", "@Op /cg wand", "setblock 1 64 1 CHEST");
		String first = run("@Op left 0 64 0");
		assertTrue(first.contains("First point selected!") && !first.contains("Area selected"));
		String second = run("@Op right 1 64 1", "@Op click 0");
		assertTrue(second.contains("Second point selected!"));
		assertEquals(1, count(second, "Area selected, now type /cg create [name]"));
		assertTrue(second.contains("Op has no chest open"));
	}

	/**
	 * Creation needs bedrock in the area and a name. The saved line is first corner, bedrock spot,
	 * second corner, then world, and the bedrock becomes a chest holding the log. A second create
	 * without new points prints nothing; a taken name and a name with a dot are refused, the
	 * dotted one saving nothing.
	 */
	@Test
	void create() throws Exception {
		start();
		run("op Op", "@Op /cg wand", "@Op left 10 60 -5", "@Op right 14 64 0");
		assertTrue(run("@Op /cg create Old Oak").contains("You can't create an area without any bedrock"));
		assertTrue(run("@Op /cg create").contains("Usage: /cg create [name]"));
		run("setblock 12 61 -3 BEDROCK");
		assertTrue(run("@Op /cg create Old Oak").contains("GeoChest successfully created!"));
		assertTrue(config().contains("Old Oak: 10x60x-5|12x61x-3|14x64x0|world"));
		assertTrue(run("block 12 61 -3").startsWith("CHEST\nslot 0: WRITTEN_BOOK x1 title=§bGeoChest Log author=§bCGeo_"));
		assertEquals("", run("@Op /cg create Next"));
		run("@Op left 10 60 -5", "@Op right 14 64 0");
		assertTrue(run("@Op /cg create Old Oak").contains("This name is taken already!"));
		assertTrue(run("@Op /cg create St. Mary").contains("A name can't contain '.'!"));
		assertFalse(config().contains("St:"));
	}

	/**
	 * Removing must clear every mention of the name from config.yml, its hint and finders
	 * included.
	 */
	@Test
	void remove() throws Exception {
		start();
		run(OLD_OAK);
		run("@Op /cg hint set Old Oak %tree%", "@Alice right 12 61 -3");
		assertTrue(config().contains("Old Oak"));
		assertTrue(run("@Op /cg remove Old Oak").contains("GeoChest successfully removed!"));
		assertFalse(config().contains("Old Oak"));
	}

	@Test
	void rotation() throws Exception {
		start();
		run(OLD_OAK);
		run("@Op /cg set rotation e Old Oak");
		assertTrue(run("block 12 61 -3").startsWith("CHEST facing EAST"));
		assertTrue(run("@Op /cg set rotation n Nothing").contains("You have typed an invalid GeoChest name!"));
	}

	/**
	 * The world name between percent signs replaces the last field of the saved line.
	 */
	@Test
	void world() throws Exception {
		start();
		run(OLD_OAK);
		assertTrue(run("@Op /cg set world Old Oak %nether%").contains("World of GeoChest has been successfully set"));
		assertTrue(config().contains("Old Oak: 10x60x-5|12x61x-3|14x64x0|nether"));
		assertTrue(run("@Op /cg set world Nothing %nether%").contains("That chest doesn't exist!"));
	}

	@Test
	void hints() throws Exception {
		start();
		run(OLD_OAK);
		assertTrue(run("@Op /cg hint set Old Oak %under the tree%").contains("Hint has been successfully set"));
		assertTrue(run("@Alice /cg list").contains("[?] (HINT: under the tree)"));
		assertTrue(run("@Op /cg hint remove Old Oak").contains("Hint has been successfully removed!"));
		assertFalse(run("@Alice /cg list").contains("HINT"));
	}

	/**
	 * A find adds "- Alice" to the config and leaves the updated log in slot 0 and a written book
	 * in slot 1.
	 */
	@Test
	void finding() throws Exception {
		start();
		run(OLD_OAK);
		assertTrue(run("@Alice right 12 61 -3").contains("[Alice] §b[CGeo_] §7You have found a GeoChest!"));
		assertTrue(config().contains("- Alice"));
		String chest = run("block 12 61 -3");
		assertTrue(chest.contains("slot 0: " + LOG));
		assertTrue(chest.contains("slot 1: WRITTEN_BOOK"));
	}

	/**
	 * Alice may lift the log onto her cursor while the chest still shows it in slot 0; clicking
	 * slot 5 afterwards must leave no cursor item and no slot 5 in anything printed.
	 */
	@Test
	void logBookGuard() throws Exception {
		start();
		run(OLD_OAK);
		run("@Alice right 12 61 -3");
		assertTrue(run("@Alice click 0", "@Alice inv").contains("cursor: " + LOG));
		assertTrue(run("block 12 61 -3").contains("slot 0: " + LOG));
		String after = run("@Alice click 5", "@Alice inv", "block 12 61 -3");
		assertFalse(after.contains("cursor:") || after.contains("slot 5:"));
	}

	/**
	 * Moving inside the area keeps the log Alice took; leaving to 30.5 64 30.5 strips only the
	 * log, not the three unrelated books in slot 5.
	 */
	@Test
	void leavingTakesLogBooks() throws Exception {
		start();
		run(OLD_OAK);
		run("@Alice right 12 61 -3", "@Alice click 0", "@Alice click 27", "@Alice move 13.5 64 -1.5");
		assertTrue(run("@Alice inv").contains("slot 0: " + LOG));
		server.player("Alice").getInventory().setItem(5, new ItemStack(Material.WRITTEN_BOOK, 3));
		run("@Alice move 30.5 64 30.5");
		assertEquals("Alice's inventory:\nslot 5: WRITTEN_BOOK x3\n", run("@Alice inv"));
	}

	/**
	 * Players can neither break nor place inside the area, and an op's chest beside the GeoChest
	 * is refused once and not placed.
	 */
	@Test
	void areaProtection() throws Exception {
		start();
		run(OLD_OAK);
		run("setblock 11 61 -3 BEDROCK", "@Alice break 11 61 -3", "@Alice place 13 62 -3 BEDROCK");
		assertTrue(run("block 11 61 -3").startsWith("BEDROCK"));
		assertTrue(run("block 13 62 -3").startsWith("AIR"));
		assertEquals(1, count(run("@Op place 12 61 -2 CHEST"), "Your GeoChest mustn't be double chest!"));
		assertTrue(run("block 12 61 -2").startsWith("AIR"));
	}

	/**
	 * An op's sign with the tag and a command is restyled and saved. Any player's right click runs
	 * the command, only an op may break the sign, and breaking it removes its config entry.
	 */
	@Test
	void signs() throws Exception {
		start();
		run(OLD_OAK);
		run("@Alice right 12 61 -3");
		assertTrue(run("@Op sign 0 64 5 [CGeo_]|/cg top||").contains("Sign successfully created!"));
		assertTrue(run("block 0 64 5").contains("[|§k[ §8§lCGeo_ §k]|§7§l/cg top|]"));
		run("@Op sign 0 64 6 [CGeo_]|/cg list||");
		assertTrue(run("@Bob right 0 64 5").contains("[Bob] §61. §fAlice§7 (1)"));
		assertTrue(run("@Bob right 0 64 6").contains("[Bob] - 'Old Oak' (1 found"));
		assertTrue(run("@Bob break 0 64 5", "block 0 64 5").contains("You are not permitted to do that!\nSIGN_POST"));
		assertTrue(run("@Op break 0 64 5").contains("Sign successfully removed!"));
		assertFalse(config().contains("top:"));
	}

	/**
	 * Setting bedrock far away must leave -50 64 -50 as plain air, with nothing else printed.
	 */
	@Test
	void chunkLoad() throws Exception {
		start();
		assertEquals("AIR\n", run("setblock 100 64 100 BEDROCK", "block -50 64 -50"));
	}

}
