// Stand-in for Bukkit's BlockFace: the horizontal faces.
package org.bukkit.block;

public enum BlockFace {
	NORTH, EAST, SOUTH, WEST
}
