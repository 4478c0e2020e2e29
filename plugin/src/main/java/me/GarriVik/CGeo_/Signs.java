/*
 * Manages command signs that show the leaderboard or the chest list. An admin creates one by
 * writing [CGeo_] on the first line and /cg top or /cg list on the second, leaving the last two
 * lines empty. The sign is then restyled and its block position saved under signs.top or
 * signs.list. Breaking a saved sign removes it for admins and is cancelled for others.
 * Right-clicking one looks its position up in those lists and sends the matching report through
 * SendMethods.
 */
package me.GarriVik.CGeo_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class Signs implements Listener {

	public CGeo_ pl;

	public Signs(CGeo_ instance) {

		pl = instance;

	}

	// Create sign
	@EventHandler
	public void CGsignCreate(SignChangeEvent event) {

		Player p = event.getPlayer();

		// Non-admins can write the same text, but nothing is restyled or saved.
		if (pl.Config.CGhasPermission(p, pl.perm_admin)) {

			String[] lines = event.getLines();

			if (lines[0].equals("[CGeo_]")) {

				if (lines[2].isEmpty() && lines[3].isEmpty()) {

					// TOP sign
					if (lines[1].equals("/cg top")) {

						event.setLine(0, "");
						event.setLine(1, p("&k[ &8&lCGeo_ &k]"));
						event.setLine(2, p("&7&l/cg top"));

						p.sendMessage(p("&b[CGeo_] &7Sign successfully created!"));

						Location l = event.getBlock().getLocation();

						if (pl.getConfig().contains("signs.top")) {

							List<String> signs = pl.getConfig().getStringList("signs.top");

							// Stored as block coordinates plus world name, for example
							// 10x64x-3|world. The same format is rebuilt on break and parsed on
							// click.
							signs.add(l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName());
							pl.getConfig().set("signs.top", signs);
							pl.saveConfig();


						} else {

							ArrayList<String> signs = new ArrayList<String>();
							signs.add(l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName());
							pl.getConfig().set("signs.top", signs);
							pl.saveConfig();

						}

					// LIST sign
					} else if (lines[1].equals("/cg list")) {

						event.setLine(0, "");
						event.setLine(1, p("&k[ &8&lCGeo_ &k]"));
						event.setLine(2, p("&7&l/cg list"));

						p.sendMessage(p("&b[CGeo_] &7Sign successfully created!"));

						Location l = event.getBlock().getLocation();

						if (pl.getConfig().contains("signs.list")) {

							List<String> signs = pl.getConfig().getStringList("signs.list");

							signs.add(l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName());
							pl.getConfig().set("signs.list", signs);

						} else {

							ArrayList<String> signs = new ArrayList<String>();
							signs.add(l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName());
							pl.getConfig().set("signs.list", signs);

						}

						pl.saveConfig();

					}

				}

			}

		}

	}

	// Remove sign
	@EventHandler
	public void CGSignRemove(BlockBreakEvent event) {

		Player p = event.getPlayer();
		Location l = event.getBlock().getLocation();
		// Cleared after a top entry is removed, so the list section is not checked for the same
		// block.
		boolean go = true;

		// TOP
		if (pl.getConfig().contains("signs.top")) {

			List<String> signs = pl.getConfig().getStringList("signs.top");
			String sign = l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName();

			// Matches only the exact stored string, so the broken block must have the same world
			// and block position.
			if (signs.contains(sign)) {

				if (pl.Config.CGhasPermission(p, pl.perm_admin)) {

					signs.remove(sign);

					if (signs.size() > 0) {

						pl.getConfig().set("signs.top", signs);

					} else {

						// An emptied list is deleted from the config, so contains("signs.top")
						// turns false instead of finding an empty list.
						pl.getConfig().set("signs.top", null);

					}

					pl.saveConfig();

					go = false;

					event.getPlayer().sendMessage(p("&b[CGeo_] &7Sign successfully removed!"));

				} else {

					p.sendMessage(p("&c[CGeo_] You are not permitted to do that!"));
					// Cancelling keeps the sign in place and its config entry intact.
					event.setCancelled(true);

				}

			}

		}

		if (pl.getConfig().contains("signs.list") && go) {

			// LIST
			List<String> signs = pl.getConfig().getStringList("signs.list");
			String sign = l.getBlockX() + "x" + l.getBlockY() + "x" + l.getBlockZ() + "|" + l.getWorld().getName();

			if (signs.contains(sign)) {

				if (pl.Config.CGhasPermission(p, pl.perm_admin)) {

					signs.remove(sign);

					if (signs.size() > 0) {

						pl.getConfig().set("signs.list", signs);

					} else {

						pl.getConfig().set("signs.list", null);

					}

					pl.saveConfig();

					event.getPlayer().sendMessage(p("&b[CGeo_] &7Sign successfully removed!"));

				} else {

					p.sendMessage(p("&c[CGeo_] You are not permitted to do that!"));
					event.setCancelled(true);

				}

			}

		}

	}

	// Sign interact
	@EventHandler
	public void CGSignClick(PlayerInteractEvent event) {

		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {

			Player p = event.getPlayer();
			Block b = event.getClickedBlock();

			// Any of the three sign block types qualifies.
			if (b.getType() == Material.SIGN || b.getType() == Material.SIGN_POST || b.getType() == Material.WALL_SIGN) {

				if (pl.getConfig().contains("signs")) {

					Location l = b.getLocation();

					HashMap<String, List<String>> signs = new HashMap<String, List<String>>();
					String section = "";
					boolean go = true;

					// Only sections present in the config are searched. With neither present, the
					// map is empty and the click does nothing.
					if (pl.getConfig().contains("signs.top"))        { signs.put("top", pl.getConfig().getStringList("signs.top")); }
					if (pl.getConfig().contains("signs.list"))       { signs.put("list", pl.getConfig().getStringList("signs.list")); }

					for (Map.Entry<String, List<String>> e : signs.entrySet()) {

						if (go) {

							List<String> v = e.getValue();

							if (v.size() > 0) {

								for (String s : v) {

									// Field 1 is the world name. Entries whose world is not loaded
									// or whose position lacks three parts are skipped.
									String w        = s.split("\\|")[1];
									String[] locs = s.split("\\|")[0].split("x");

									if (locs.length == 3 && Bukkit.getWorld(w) != null) {

										if (go) {

											// Both this location and the clicked block's location
											// have zero yaw and pitch, so equals compares the
											// world and whole-block coordinates.
											Location sign_loc = new Location(Bukkit.getWorld(w), I(locs[0]), I(locs[1]), I(locs[2]));

											if (l.equals(sign_loc)) {

												section = e.getKey();
												// The first match wins, and go stops further
												// comparisons, including those in the other section.
												go = false;

											}

										}

									}

								}

							}

						}

					}

					// The section stays empty when the sign is not registered, and the handler
					// simply returns.
					if (section.length() > 0) {

						if (section.equals("top")) {

							pl.SM.CGsendTopList(p);
							return;

						} else if (section.equals("list")) {

							pl.SM.CGsendChestList(p);
							return;

						}

					} return;


				}

			}

		}

	}

	public String p(String s) {

		return pl.Misc.p(s);

	}

	public int I(String s) {

		return pl.Misc.I(s);

	}

}
