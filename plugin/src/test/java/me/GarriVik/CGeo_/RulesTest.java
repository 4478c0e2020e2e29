/*
 * Each test checks one rule the plugin keeps, mostly by starting from a hand-written config.yml
 * and reading back protection, list text or saved config.
 */
package me.GarriVik.CGeo_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The rules that the jobs rest on, a path each.
class RulesTest extends ServerRun {

	/**
	 * Corners picked high-first are saved low-first, and the area includes its far corner 14 64 0
	 * but not 15 64 0.
	 */
	@Test
	void areaIsInclusiveAndItsCornersAreSortedOnCreate() throws Exception {
		start();
		run("op Op", "@Op /cg wand", "setblock 12 61 -3 BEDROCK", "@Op left 14 64 0", "@Op right 10 60 -5", "@Op /cg create Old Oak");
		assertTrue(config().contains("Old Oak: 10x60x-5|12x61x-3|14x64x0|world"));
		run("setblock 14 64 0 BEDROCK", "setblock 15 64 0 BEDROCK", "@Alice break 14 64 0", "@Alice break 15 64 0");
		assertTrue(run("block 14 64 0").startsWith("BEDROCK"));
		assertTrue(run("block 15 64 0").startsWith("AIR"));
	}

	/**
	 * A has no world field and B names world. While default_world is nether only B is protected;
	 * once that line is removed, A is protected too.
	 */
	@Test
	void worldFieldOrElseDefaultWorldDecidesProtection() throws Exception {
		start("chests:", "  A: 0x60x0|5x60x5|10x70x10", "  B: 20x60x0|25x60x5|30x70x10|world", "default_world: nether");
		run("setblock 1 60 1 BEDROCK", "setblock 21 60 1 BEDROCK", "@Alice break 1 60 1", "@Alice break 21 60 1");
		assertTrue(run("block 1 60 1").startsWith("AIR"));
		assertTrue(run("block 21 60 1").startsWith("BEDROCK"));
		write(config().replace("default_world: nether", ""));
		run("cg config reload", "setblock 1 60 1 BEDROCK", "@Alice break 1 60 1");
		assertTrue(run("block 1 60 1").startsWith("BEDROCK"));
	}

	/**
	 * The four sideways neighbours refuse an op's chest; the diagonal 13 61 -2 is placed silently.
	 */
	@Test
	void opChestIsRefusedOnTheFourHorizontalNeighboursOnly() throws Exception {
		start();
		run(OLD_OAK);
		for (String at : new String[] { "11 61 -3", "13 61 -3", "12 61 -4", "12 61 -2" }) {
			assertTrue(run("@Op place " + at + " CHEST").contains("mustn't be double chest"), at);
		}
		assertEquals("", run("@Op place 13 61 -2 CHEST"));
		assertTrue(run("block 13 61 -2").startsWith("CHEST"));
	}

	/**
	 * From 123 and -5 the player sees 12_ and -_, and the hint's quotes and backslash print as
	 * stored.
	 */
	@Test
	void playerListHidesLastDigitsAndEscapesTheHint() throws Exception {
		start("chests:", "  Far: 120x60x-9|123x60x-5|125x62x0", "hints:", "  Far: 'a \"b\" \\ c'");
		assertTrue(run("@Alice /cg list").contains("(0 found, coords: x: 12_, z: -_) [?] (HINT: a \"b\" \\ c)"));
	}

	/**
	 * A later percent value overwrites an earlier one, spaces included; with no closing percent
	 * the commands print nothing and save nothing.
	 */
	@Test
	void percentArgumentsAreParsedAndAMissingClosingPercentIsRefused() throws Exception {
		start();
		run(OLD_OAK);
		run("@Op /cg set world Old Oak %my world%", "@Op /cg set world Old Oak %the end%");
		assertTrue(config().contains("Old Oak: 10x60x-5|12x61x-3|14x64x0|the end\n"));
		assertEquals("", run("@Op /cg hint set Old Oak %tree", "@Op /cg set world Old Oak %nether"));
		assertFalse(config().contains("hints") || config().contains("nether"));
	}

	/**
	 * Alice's second click adds nothing and says nothing, yet Bob still becomes second in the log.
	 */
	@Test
	void finderIsRecordedOnceAndToldOnce() throws Exception {
		start();
		run(OLD_OAK);
		String told = run("@Alice right 12 61 -3", "@Alice right 12 61 -3", "@Bob right 12 61 -3");
		assertEquals(1, count(told, "[Alice] §b[CGeo_] §7You have found"));
		assertEquals(1, count(config(), "- Alice"));
		assertTrue(run("block 12 61 -3").contains("1. Alice\\n2. Bob\\n]"));
	}

	/**
	 * P1 is in three chests, P2 in two and each Q in one. The first three ranks print in gold,
	 * later ones in white, and rank 16 never shows.
	 */
	@Test
	void topListIsOrderedByFindsAndCappedAt15() throws Exception {
		StringBuilder many = new StringBuilder("  c1: [P1, P2");
		for (int i = 1; i <= 18; i++) {
			many.append(", Q").append(i);
		}
		start("found:", many + "]", "  c2: [P1, P2]", "  c3: [P1]");
		String top = run("cg top");
		assertTrue(top.contains("§61. §fP1§7 (3)\n§62. §fP2§7 (2)\n§63. §fQ"));
		assertTrue(top.contains("§f4. §fQ") && top.contains("§f15. §fQ"));
		assertFalse(top.contains("16. "));
	}

	/**
	 * 13 64 24 lies exactly 5 from the chest at 10 64 20 (3 and 4 sideways), and the log stays
	 * with Alice.
	 */
	@Test
	void logBookStaysAtExactlyBookDistance() throws Exception {
		start("chests:", "  Near: 0x60x10|10x64x20|20x70x30");
		run("setblock 10 64 20 CHEST", "@Alice right 10 64 20", "@Alice click 0", "@Alice click 27", "@Alice move 13 64 24");
		assertTrue(run("@Alice inv").contains("slot 0: WRITTEN_BOOK"));
	}

	/**
	 * A sign with text on line three, or one made by the non-op Alice, stays as typed and is not
	 * saved.
	 */
	@Test
	void signIsLeftAloneWithTextOnLineThreeOrWhenAPlayerMakesIt() throws Exception {
		start();
		run("op Op");
		assertEquals("", run("@Op sign 0 64 5 [CGeo_]|/cg top|x|", "@Alice sign 0 64 6 [CGeo_]|/cg list||"));
		assertTrue(run("block 0 64 5").contains("[[CGeo_]|/cg top|x|]"));
		assertTrue(run("block 0 64 6").contains("[[CGeo_]|/cg list||]"));
		assertFalse(config().contains("signs"));
	}

	@Test
	void metricsFalseDoesNotStartTheStatsClient() throws Exception {
		assertFalse(start("metrics: false").contains("[CGeo_ Metrics]"));
	}

}
