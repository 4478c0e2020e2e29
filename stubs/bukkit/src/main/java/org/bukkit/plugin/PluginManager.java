// Stand-in for Bukkit's PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/**
 * Declares only three of Bukkit's methods.
 */
public interface PluginManager {

	void addPermission(Permission permission);

	void removePermission(Permission permission);

	void registerEvents(Listener listener, Plugin plugin);

}
