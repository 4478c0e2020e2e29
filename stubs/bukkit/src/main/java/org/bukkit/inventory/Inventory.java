// Stand-in for Bukkit's Inventory: getItem is null for an empty slot.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	int getSize();

	InventoryType getType();

	InventoryHolder getHolder();

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

}
