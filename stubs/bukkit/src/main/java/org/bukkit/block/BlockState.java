// Stand-in for Bukkit's BlockState: setData, then update(), writes the data to the block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.material.MaterialData;

public interface BlockState {

	Location getLocation();

	void setData(MaterialData data);

	boolean update();

}
