// Stand-in for a player on a Bukkit server: joins at 0.5 64 0.5 in the world, holds inventory slot 0, and an
// operator holds every permission. What the player is sent prints as "[<player>] <message>".
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class StandInPlayer implements Player {

	private final StandInServer server;
	private final String name;
	private final StandInInventory inventory = new StandInInventory(InventoryType.PLAYER, null);
	boolean op;
	Location location;
	ItemStack cursor;
	StandInInventory open;

	StandInPlayer(StandInServer server, String name) {
		this.server = server;
		this.name = name;
		this.location = new Location(server.world, 0.5, 64, 0.5);
	}

	public String getName() {
		return name;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return orAir(inventory.getItem(0));
	}

	public void setItemOnCursor(ItemStack item) {
		cursor = item;
	}

	public boolean hasPermission(Permission permission) {
		return op;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void updateInventory() {
	}

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + message);
	}

	static ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item;
	}

}
