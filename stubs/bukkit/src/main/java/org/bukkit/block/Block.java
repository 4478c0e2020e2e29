// Stand-in for Bukkit's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

	Location getLocation();

	Material getType();

	void setType(Material type);

	BlockState getState();

	int getX();

	int getY();

	int getZ();

}
