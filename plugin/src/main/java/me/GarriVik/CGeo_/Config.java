/*
 * Reads the metrics flag at startup, defaulting to true and writing that default back to the
 * config, and wraps the player permission check used by the listeners.
 */
package me.GarriVik.CGeo_;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class Config {

	public static CGeo_ pl;

	public Config(CGeo_ instance) {

		pl = instance;

	}

	boolean metrics = false;

	// Plugin startup logic
	public void enablePlugin() {

		// Metrics
		metrics = pl.getConfig().contains("metrics")

				? pl.getConfig().getString("metrics").equals("true")

				: true;

		if (!pl.getConfig().contains("metrics")) {

			pl.getConfig().set("metrics", true);

		}

		pl.saveConfig();

	}

	// Check the permission
	public boolean CGhasPermission(Player p, Permission perm) {

		return p.hasPermission(perm);

	}

}
