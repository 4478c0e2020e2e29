// Stand-in for an inventory of a Bukkit server: a chest's 27 slots or a player's 36.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {

	private final ItemStack[] items;
	private final InventoryType type;
	private final StandInBlock chest;

	StandInInventory(InventoryType type, StandInBlock chest) {
		this.items = new ItemStack[type == InventoryType.CHEST ? 27 : 36];
		this.type = type;
		this.chest = chest;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	public int getSize() {
		return items.length;
	}

	public InventoryType getType() {
		return type;
	}

	// A chest's holder is its block state; a player's inventory has none here.
	public InventoryHolder getHolder() {
		return chest == null ? null : chest.new ChestState();
	}

	// Each item goes to the first empty slot; what finds none is handed back by its index.
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < add.length; i++) {
			int slot = Arrays.asList(items).indexOf(null);
			if (slot < 0) {
				left.put(i, add[i]);
			} else {
				items[slot] = add[i];
			}
		}
		return left;
	}

	// Each slot that holds an item, a line each.
	String describe() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				sb.append("\nslot ").append(i).append(": ").append(items[i]);
			}
		}
		return sb.toString();
	}

}
