// Stand-in for the plugin's bundled stats client: its stats server can't be reached here, so start() sends
// nothing and logs one line saying so.
package me.GarriVik.CGeo_;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Metrics {

	public Metrics(Plugin plugin) throws IOException {

	}

	public boolean start() {

		Logger.getLogger("minecraft").info("[CGeo_ Metrics] Stand-in stats client started: no stats are sent.");

		return true;

	}

}
