// Stand-in for Bukkit's ItemStack: equal by type, amount and meta; its meta goes in and out as copies.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInMeta;

public class ItemStack {

	private final Material type;
	private int amount;
	private StandInMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? new StandInMeta() : meta.copy();
	}

	/**
	 * This always accepts the meta and returns true, whereas Bukkit returns false for a meta that
	 * does not suit the item's type.
	 */
	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : ((StandInMeta) meta).copy();
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemStack)) {
			return false;
		}
		ItemStack i = (ItemStack) o;
		return type == i.type && amount == i.amount && Objects.equals(meta, i.meta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, meta);
	}

	@Override
	public String toString() {
		return type + " x" + amount + (meta == null ? "" : meta.toString());
	}

}
