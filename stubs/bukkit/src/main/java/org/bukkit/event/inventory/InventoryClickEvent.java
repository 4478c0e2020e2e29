// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the opened inventory's view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

	private final HumanEntity who;
	private final Inventory inventory;
	private final int rawSlot;
	private final ItemStack current, cursor;
	private boolean cancelled;

	/**
	 * Unlike Bukkit's, built straight from the inventory, raw slot, slot item and cursor rather
	 * than from a view.
	 */
	public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot, ItemStack current, ItemStack cursor) {
		this.who = who;
		this.inventory = inventory;
		this.rawSlot = rawSlot;
		this.current = current;
		this.cursor = cursor;
	}

	public HumanEntity getWhoClicked() {
		return who;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ItemStack getCurrentItem() {
		return current;
	}

	public ItemStack getCursor() {
		return cursor;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

}
