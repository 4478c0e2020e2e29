// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public interface Player extends HumanEntity, CommandSender {

	boolean hasPermission(Permission permission);

	World getWorld();

	void updateInventory();

}
