// Stand-in for a block of a Bukkit server's world, and its block state (a Chest state for a chest).
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.material.MaterialData;

public class StandInBlock implements Block {

	// What a world holds at one place: the type, the data (a chest's facing), a chest's inventory, a sign's lines.
	static class Cell {
		Material type = Material.AIR;
		MaterialData data;
		StandInInventory inventory;
		String[] lines;
	}

	private final StandInWorld world;
	private final int x, y, z;

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	Cell cell() {
		return world.cell(x, y, z);
	}

	void put(Cell cell) {
		world.put(x, y, z, cell);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return cell().type;
	}

	// A new type makes a new block; a chest's inventory lasts while it stays a chest.
	public void setType(Material type) {
		if (type != getType()) {
			Cell c = new Cell();
			c.type = type;
			if (type == Material.CHEST) {
				c.inventory = new StandInInventory(InventoryType.CHEST, this);
			}
			put(c);
		}
	}

	public BlockState getState() {
		return getType() == Material.CHEST ? new ChestState() : new State();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	String describe() {
		Cell c = cell();
		String s = c.type + (c.data == null ? "" : " " + c.data);
		if (c.lines != null) {
			s += " [" + String.join("|", c.lines) + "]";
		}
		return c.inventory == null ? s : s + c.inventory.describe();
	}

	class State implements BlockState {

		private MaterialData data;

		public Location getLocation() {
			return StandInBlock.this.getLocation();
		}

		public void setData(MaterialData data) {
			this.data = data;
		}

		public boolean update() {
			cell().data = data;
			return true;
		}

	}

	class ChestState extends State implements Chest {

		public Inventory getInventory() {
			return cell().inventory;
		}

	}

}
