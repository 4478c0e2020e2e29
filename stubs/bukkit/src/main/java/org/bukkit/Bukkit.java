// Stand-in for Bukkit's static access to the server: answers from the stand-in server that runs.
package org.bukkit;

import standin.StandInServer;

public final class Bukkit {

	private Bukkit() {
	}

	public static World getWorld(String name) {
		return StandInServer.current.getWorld(name);
	}

}
