/*
 * Cancels block edits that would disturb GeoChests. Players without the admin permission cannot
 * break or place blocks inside any chest area, as decided by Area. Admins may build there, but
 * placing a chest directly beside a stored GeoChest is refused with a message.
 */
package me.GarriVik.CGeo_;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class GriefPrevention implements Listener {

	public CGeo_ pl;

	public GriefPrevention(CGeo_ instance) {

		pl = instance;

	}

	@EventHandler
	public void CGPlayerBlockBreak(BlockBreakEvent event) {

		Player p = event.getPlayer();

		// Admins skip the area check entirely, so they can break any block inside an area, the
		// chest included.
		if (!pl.Config.CGhasPermission(p, pl.perm_admin)) {

			if (pl.Area.CGisInArea(event.getBlock().getLocation())) {

				event.setCancelled(true);

			}

		}

	}

	@EventHandler
	public void CGPlayerBlockPlace(BlockPlaceEvent event) {

		Player p = event.getPlayer();

		boolean cancelEvent = false;

		if (!pl.Config.CGhasPermission(p, pl.perm_admin)) {

			if (pl.Area.CGisInArea(event.getBlock().getLocation())) {

				cancelEvent = true;

			}

		} else {

			// Admins may not place a chest right next to a GeoChest
			if (pl.getConfig().getConfigurationSection("chests") != null) {

				if (event.getBlock().getType() == Material.CHEST) {

					Set<String> keys = pl.getConfig().getConfigurationSection("chests").getKeys(false);

					if (keys.size() > 0) {

						Location l   = event.getBlock().getLocation();

						for (String chest_name : keys) {

							String s = pl.getConfig().getString("chests." + chest_name);
							// Uses the middle field, the chest's own position, not the area
							// corners.
							String sp1 = s.split("\\|")[1];
							String w = (s.split("\\|").length == 4)

									? s.split("\\|")[3]

									: pl.getConfig().contains("default_world")

									? pl.getConfig().getString("default_world")

									: "world";

							int px    = I(sp1.split("x")[0]);
							int py    = I(sp1.split("x")[1]);
							int pz    = I(sp1.split("x")[2]);
							int p1x   = I(sp1.split("x")[0]) - 1;
							int p1z   = I(sp1.split("x")[2]) - 1;
							int p2x   = I(sp1.split("x")[0]) + 1;
							int p2z   = I(sp1.split("x")[2]) + 1;
							int x     = l.getBlock().getX();
							int y     = l.getBlock().getY();
							int z     = l.getBlock().getZ();

							// These are the four cells that share a face horizontally at the same
							// height. For a chest at 10x64x20 they are 10,64,19, 9,64,20, 10,64,21
							// and 11,64,20, while diagonal cells stay allowed.
							boolean one   = x == px  && y == py && z == p1z;
							boolean two   = x == p1x && y == py && z == pz;
							boolean three = x == px  && y == py && z == p2z;
							boolean four  = x == p2x && y == py && z == pz;

							if ((one || two || three || four) && l.getWorld().getName().equals(w)) {

								cancelEvent = true;

								p.sendMessage(ChatColor.RED + "[CGeo_] Your GeoChest mustn't be double chest!");

								// One match is enough, so the remaining chests are not checked.
								break;

							}

						}

					}

				}

			}

		}

		// Cancelling once at the end covers both the non-admin area case and the admin adjacency
		// case.
		if (cancelEvent) {

			event.setCancelled(true);

		}

	}

	public int I(String s) {

		return pl.Misc.I(s);

	}


}
