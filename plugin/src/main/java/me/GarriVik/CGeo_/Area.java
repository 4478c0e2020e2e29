/*
 * Decides whether a block location falls inside any GeoChest's protected box, read from the chests
 * section of the plugin config. Each entry gives two corner coordinates and an optional world.
 * When the world part is absent, default_world or "world" is used. GriefPrevention calls this
 * check to block edits inside those boxes.
 */
package me.GarriVik.CGeo_;

import java.util.Set;

import org.bukkit.Location;

public class Area {

	public CGeo_ pl;

	public Area(CGeo_ instance) {

		pl = instance;

	}

	// Chest entries are stored as "corner1|chest|corner2[|world]"
	public boolean CGisInArea(Location l) {

		boolean returnValue = false;

		if (pl.getConfig().getConfigurationSection("chests") != null) {

			Set<String> keys = pl.getConfig().getConfigurationSection("chests").getKeys(false);

			if (keys.size() > 0) {

				for (String chest_name : keys) {

					String s = pl.getConfig().getString("chests." + chest_name);
					String sp1 = s.split("\\|")[0];
					String sp2 = s.split("\\|")[2];
					String w = (s.split("\\|").length == 4)

							? s.split("\\|")[3]

							: pl.getConfig().contains("default_world")

							? pl.getConfig().getString("default_world")

							: "world";

					int p1x = I(sp1.split("x")[0]);
					int p1y = I(sp1.split("x")[1]);
					int p1z = I(sp1.split("x")[2]);
					int p2x = I(sp2.split("x")[0]);
					int p2y = I(sp2.split("x")[1]);
					int p2z = I(sp2.split("x")[2]);
					int x   = l.getBlock().getX();
					int y   = l.getBlock().getY();
					int z   = l.getBlock().getZ();

					// Bounds are inclusive, and corner1 must hold the smaller value on each axis:
					// with corners 0x60x0 and 10x70x10, block 10,70,10 is inside but 11,70,10 is
					// not.
					if (x >= p1x && x <= p2x && y >= p1y && y <= p2y && z >= p1z && z <= p2z && l.getWorld().getName().equals(w)) {

						returnValue = true;

					}

				}

				return returnValue;

			}

		}

		return returnValue;

	}

	public int I(String s) {

		return pl.Misc.I(s);

	}

}
