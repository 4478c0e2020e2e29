/*
 * Runs a GeoChest hunt: an admin marks two corners with a named blaze rod, and /cg create turns a
 * bedrock block inside that box into a chest. The chest's area, position and world are saved under
 * chests.<name> as min|chest|max|world, and each point is written as XxYxZ. Right-clicking a saved
 * chest records the player under found.<name>, shows the chest_found message and writes a
 * written-book log of finders into slot 0. Inventory clicks let a player take a copy of that log
 * while the chest keeps its own, and moving away from every chest deletes such copies. The shared
 * corner lists pos1 and pos2 and the plugin config are read and written by the interact handlers,
 * the commands and the other handlers.
 */
package me.GarriVik.CGeo_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class CGeo_ extends JavaPlugin implements Listener {
	
	/**
	 * Helper objects built with this plugin; only Config.CGhasPermission, Config.enablePlugin,
	 * Config.metrics and SM.CGsendTopList are used in this class.
	 */
	public final Config Config = new Config(this);
	public final Misc Misc = new Misc(this);
	public final Area Area = new Area(this);
	public final SendMethods SM = new SendMethods(this);
	
	/**
	 * ANSI escape sequences for console colour; ANSI_CYAN, ANSI_BOLD and ANSI_RESET wrap the load
	 * message so the colour does not spill into later log lines.
	 */
	public static final String ANSI_RESET = "\u001B[0m";
	public static final String ANSI_BLACK = "\u001B[30m";
	public static final String ANSI_RED = "\u001B[31m";
	public static final String ANSI_GREEN = "\u001B[32m";
	public static final String ANSI_YELLOW = "\u001B[33m";
	public static final String ANSI_BLUE = "\u001B[34m";
	public static final String ANSI_PURPLE = "\u001B[35m";
	public static final String ANSI_CYAN = "\u001B[36m";
	public static final String ANSI_WHITE = "\u001B[37m";
	
	public static final String ANSI_BOLD = "\u001B[1m";
	
	/**
	 * Selected corners as [x, y, z] block coordinates, filled by left and right clicks with the
	 * selecting tool. These two lists are shared by every admin, not kept per player, and a size
	 * of exactly 3 means that corner is set.
	 */
	public ArrayList<Integer> pos1 = new ArrayList<Integer>();
	public ArrayList<Integer> pos2 = new ArrayList<Integer>();
	
	/**
	 * Permission node that gates the selecting tool, the admin help lines, wand, create, remove,
	 * set and hint, and the build protection; it is added on enable and removed on disable.
	 */
	Permission perm_admin = new Permission("CGeo_.admin");
	
	/**
	 * Start-up order: Config.enablePlugin runs first, then optional metrics, permission
	 * registration, listener registration and finally the default-config write.
	 */
	public void onEnable()
	{
		Config.enablePlugin();
		
		// Metrics
		if (Config.metrics)
	    try {
	        // Metrics start only when Config.metrics is true; an IOException is reported on stdout
	        // and start-up goes on.
	        Metrics metrics = new Metrics(this);
	        metrics.start();
	    }
	        catch (IOException e) {
	    	System.out.println("[CGeo_ Metrics] Error Submitting stats!");
	    } 
		
		// Registering the permission object lets the server know the node before any handler
		// checks it.
		getServer().getPluginManager().addPermission(perm_admin);
		
		Logger.getLogger("minecraft").info(ANSI_CYAN + ANSI_BOLD + "[CGeo_] Plugin loaded!" + ANSI_RESET);
		
		// Events
		getServer().getPluginManager().registerEvents(this, this);
		// Signs and GriefPrevention get their own listener registrations alongside this class.
		getServer().getPluginManager().registerEvents(new Signs(this), this);
		getServer().getPluginManager().registerEvents(new GriefPrevention(this), this);
		
		// Config
		getConfig().options().copyDefaults(true);
		// copyDefaults(true) followed by saveConfig writes any missing default keys into the
		// config file on disk.
		saveConfig();
	}
	
	public void onDisable()
	{
		getServer().getPluginManager().removePermission(perm_admin);
	}
	
	@EventHandler
	public void CGchunkLoad(ChunkLoadEvent event)
	{
		event.getChunk().getBlock(0,0,0);
	}
	
	/**
	 * Handles two cases on one interaction: corner selection with the selecting tool, then log
	 * placement when a saved GeoChest is right-clicked.
	 */
	@EventHandler
	public void CGPlayerInteract(PlayerInteractEvent event)
	{
		Player p = event.getPlayer();
		
		// Area Selecting
		
		ItemStack tool = p.getItemInHand();
		
		// Only admins can select; the tool must have item meta, because its display name and lore
		// are read next.
		if (Config.CGhasPermission(p, perm_admin))
			if (tool.hasItemMeta())
			{
				ItemMeta im = tool.getItemMeta();
				
				// The tool is recognised by material, exact display name and exact one-line lore,
				// the same values /cg wand sets, and a block must have been clicked.
				if (tool.getType() == Material.BLAZE_ROD && im.getDisplayName().equals("Selecting tool") && im.getLore().equals(Arrays.asList("GeoChest area selecting tool")) && event.getClickedBlock() != null)
				{
					Location l = event.getClickedBlock().getLocation();
					
					// Left click sets pos1 and right click sets pos2; other actions, such as
					// clicking air, select nothing.
					if (event.getAction() == Action.LEFT_CLICK_BLOCK)
					{
						// A filled list is overwritten in place; otherwise three values are
						// appended. This keeps the size at exactly 3, the size that create checks.
						if (pos1.size() == 3) {
							pos1.set(0, l.getBlockX());
							pos1.set(1, l.getBlockY());
							pos1.set(2, l.getBlockZ());
						} else {
							pos1.add(l.getBlockX());
							pos1.add(l.getBlockY());
							pos1.add(l.getBlockZ());
						}
						
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "First point selected!");
					}
					else if (event.getAction() == Action.RIGHT_CLICK_BLOCK)
					{
						if (pos2.size() == 3) {
							pos2.set(0, l.getBlockX());
							pos2.set(1, l.getBlockY());
							pos2.set(2, l.getBlockZ());
						} else {
							pos2.add(l.getBlockX());
							pos2.add(l.getBlockY());
							pos2.add(l.getBlockZ());
						}
						
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Second point selected!");
					}
					
					// Cancelling stops the click from breaking or using the block, so selecting a
					// chest or door only records the corner.
					event.setCancelled(true);
					
					// The hint is shown after each click once both corners are set.
					if (pos1.size() == 3 && pos2.size() == 3)
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Area selected, now type /cg create [name]");
				}
			}
		
		// Chests in areas
		
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.CHEST)
			if (getConfig().getConfigurationSection("chests") != null)
			{
				// Each saved chest is compared by block coordinates only; the world field is not
				// checked here.
				Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
				
				if (keys.size() > 0)
				{
					Location l = event.getClickedBlock().getLocation();
					
					for (String chest_name : keys)
					{
						String s = getConfig().getString("chests." + chest_name);
						// Field 1 of the pipe-separated value is the chest position, for example
						// "12x64x-30" split on "x" into 12, 64 and -30; negative numbers survive
						// because "-" is not the separator.
						String sp1 = s.split("\\|")[1];
						
						int p1x = I(sp1.split("x")[0]);
						int p1y = I(sp1.split("x")[1]);
						int p1z = I(sp1.split("x")[2]);
						
						int x = l.getBlock().getX();
						int y = l.getBlock().getY();
						int z = l.getBlock().getZ();
						
						if (p1x == x && p1y == y && p1z == z)
						{
							// A fresh log is built from the current found list, so it lists every
							// finder recorded so far.
							ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
							book = CGmodifyEmptyBook(book, chest_name);
							
							// The clicked block is known to be a CHEST, so the cast of its state
							// to Chest holds.
							Inventory chest_inv = ((Chest) event.getClickedBlock().getState()).getInventory();
							
							ItemStack first_item = chest_inv.getItem(0);
							
							// An item already in slot 0 is moved to the first empty slot before
							// the log takes its place. The current log itself is not moved, and in a
							// full chest the item stays where it is.
							if (first_item != null && first_item.getType() != Material.AIR && !first_item.equals(book))
								for (int i=1; i<chest_inv.getSize(); i++)
								{
									ItemStack current_item = chest_inv.getItem(i);
									
									if (current_item == null || current_item.getType() == Material.AIR)
									{
										chest_inv.setItem(i, chest_inv.getItem(0)); // Set first item to other slot
										break;
									}
									else if (i == chest_inv.getSize()-1)
										return; // No empty slot: the item stays in slot 0 and no log is placed
								}
							
							// The log always ends in slot 0 unless the return above left a full
							// chest untouched.
							chest_inv.setItem(0, book);
							// Stops at the first chest whose position matches, so two entries at
							// one spot never both write.
							break;
						}
					}
				}
			}
	}
	
	// Commands
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// /cg
		if (label.equalsIgnoreCase("cg"))
		{
			// Console and players share this first branch; players then also reach the admin
			// branch below.
			if (args.length == 0)
			{
				sender.sendMessage(ChatColor.AQUA + "------ " + ChatColor.GRAY + "CGeo_ by Quillmoor" + ChatColor.AQUA + " ------");
				sender.sendMessage(ChatColor.AQUA + "/cg list " + ChatColor.GRAY + "- lists all the chests.");
				// The reload line is listed for the console or for admins only.
				if (sender instanceof ConsoleCommandSender || (sender instanceof Player && Config.CGhasPermission((Player) sender, perm_admin)))
					sender.sendMessage(ChatColor.AQUA + "/cg config reload " + ChatColor.GRAY + "- reloads config.");
			}
			else if (args.length == 1)
			{
				if (args[0].equalsIgnoreCase("list"))
				{
					if (getConfig().getConfigurationSection("chests") != null)
					{
						Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
						
						int keys_size = keys.size();
						
						if (keys_size != 0)
						{
							if (keys_size == 1)
								sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChest (" + keys_size + "):");
							else
								sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChests (" + keys_size + "):");
							for (String chest_name : keys)
							{
								// list_found and list_coords are configurable labels with "found"
								// and "coords" as fallbacks.
								String list_found = getConfig().contains("list_found") ? getConfig().getString("list_found") : "found";
								String list_coords = getConfig().contains("list_coords") ? getConfig().getString("list_coords") : "coords";
								
								int found = 0;
								
								// The count is the size of the found list, so a chest with no
								// finders shows 0.
								if (getConfig().getStringList("found." + chest_name) != null)
									found = getConfig().getStringList("found." + chest_name).size();
								
								if (!(sender instanceof Player))
									sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + "'" + chest_name + "'" + ChatColor.GRAY + " (" + found + " " + list_found + ")");
								else
								{
									// For players, field 1 is split again to show x and z, with y
									// left out.
									String s = getConfig().getString("chests." + chest_name);
									String sp1 = s.split("\\|")[1];
									
									String x = sp1.split("x")[0];
									String z = sp1.split("x")[2];
									
									// The last character of each coordinate is replaced by "_" to
									// show an approximate spot: x "123" becomes "12_", and "-5"
									// becomes "-_".
									x = x.substring(0, x.length()-1) + "_";
									z = z.substring(0, z.length()-1) + "_";
									
									Player p = (Player) sender;
									
									// Every config-derived piece goes through jsonEscape, because
									// a quote or backslash in a name or hint would otherwise end
									// the JSON string early.
									String JSON = "{\"text\":\"- \",\"color\":\"gray\"},{\"text\":\"'" + jsonEscape(chest_name) + "' \",\"color\":\"white\"},{\"text\":\"(" + found + " " + jsonEscape(list_found) + ", " + jsonEscape(list_coords) + ": x: " + jsonEscape(x) + ", z: " + jsonEscape(z) + ") \",\"color\":\"gray\"}";
									
									if ((getConfig().getConfigurationSection("hints") != null) && (getConfig().getString("hints." + chest_name) != null)){
										String hint = getConfig().getString("hints." + chest_name);
										JSON += ",{\"text\":\"[?]\",\"color\":\"aqua\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"HINT: " + jsonEscape(hint) + "\",\"color\":\"aqua\"}]}}}";
									}
									
									// The line is sent with tellraw through the console sender,
									// since chat components are not sent by sendMessage here; the
									// outer array starts with "" so the following parts inherit no
									// styling.
									getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + p.getName() + " " + "[\"\"," + JSON + "]");
								}
							}
						}
						else
							sender.sendMessage(ChatColor.RED + "[CGeo_] Sorry, but there aren't any chests to display right now.");
					}
					else
						sender.sendMessage(ChatColor.RED + "[CGeo_] Sorry, but there aren't any chests to display right now.");
				}
				else if (args[0].equalsIgnoreCase("top"))
					SM.CGsendTopList(sender);
			}
			else if (args.length == 2 && args[0].equalsIgnoreCase("config") && args[1].equalsIgnoreCase("reload")) {
				// reloadConfig re-reads the file from disk, discarding any in-memory changes not
				// yet saved.
				reloadConfig();
				sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Config reloaded :)");
			}
			
			// Consoles stop here and always get true, so Bukkit never prints the usage text for
			// them.
			if (!(sender instanceof Player))
				return true;
			
			Player p = (Player) sender;
			
			// Each admin branch below also needs the permission; without it a player gets only
			// what the first block sent.
			if (args.length == 0 && Config.CGhasPermission(p, perm_admin))
			{
				p.sendMessage(ChatColor.AQUA + "/cg wand " + ChatColor.GRAY + "- gives special selection tool.");
				p.sendMessage(ChatColor.AQUA + "/cg create [name] " + ChatColor.GRAY + "- creates the chest.");
				p.sendMessage(ChatColor.AQUA + "/cg remove [name] " + ChatColor.GRAY + "- removes the chest by name.");
				p.sendMessage(ChatColor.AQUA + "/cg set rotation [n|e|s|w] [name] " + ChatColor.GRAY + "- sets the rotation of GeoChest by name.");
				p.sendMessage(ChatColor.AQUA + "/cg set world [name] %[world]% " + ChatColor.GRAY + "- sets the world of GeoChest. Don't forget '%'s!");
				p.sendMessage(ChatColor.AQUA + "/cg hint set [name] %[hint]% " + ChatColor.GRAY + "- sets hint of GeoChest by name. Don't forget '%'s!");
				p.sendMessage(ChatColor.AQUA + "/cg hint remove [name] " + ChatColor.GRAY + "- removes hint of GeoChest by name.");
			}
			else if (args.length == 1 && Config.CGhasPermission(p, perm_admin))
			{
				// Builds the selecting tool with exactly the name and lore the interact handler
				// looks for.
				if (args[0].equalsIgnoreCase("wand"))
				{
					ItemStack tool = new ItemStack(Material.BLAZE_ROD);
					
					ItemMeta im = tool.getItemMeta();
					
					im.setLore(Arrays.asList("GeoChest area selecting tool"));
					im.setDisplayName("Selecting tool");
					
					tool.setItemMeta(im);
					
					// addItem returns any leftovers; a full inventory means no wand is given.
					p.getInventory().addItem(tool);
				}
				else if (args[0].equalsIgnoreCase("create"))
					p.sendMessage(ChatColor.RED + "[CGeo_] Usage: /cg create [name]");
				else if (args[0].equalsIgnoreCase("remove"))
					p.sendMessage(ChatColor.RED + "[CGeo_] Usage: /cg remove [name]");
			}
			else if (args.length > 1 && Config.CGhasPermission(p, perm_admin) && !args[0].equalsIgnoreCase("config"))
			{
				if (args[0].equalsIgnoreCase("create"))
				{
					// Both corners must be set; otherwise false makes Bukkit show the command
					// usage.
					if (pos1.size() == 3 && pos2.size() == 3) {
						String name = "";
						
						// The name is every argument after "create" joined by single spaces, so
						// "/cg create Old Mill" yields "Old Mill".
						for (int i=1; i<args.length; i++)
							name += (i == 1 ? args[i] : " " + args[i]);
						
						// Names are all arguments after the subcommand joined by single spaces,
						// and a name with a "." (a config path separator) or an existing name is
						// refused.
						if (name.contains("."))
						{
							p.sendMessage(ChatColor.RED + "[CGeo_] A name can't contain '.'!");
							return false;
						}
						
						if (getConfig().getString("chests." + name) != null)
						{
							p.sendMessage(ChatColor.RED + "[CGeo_] This name is taken already!");
							return false;
						}
						
						// Stays null until a bedrock block is found inside the box.
						Location chest_loc = null;
						
						int minx,
						maxx,
						miny,
						maxy,
						minz,
						maxz;
						
						// Corners are normalised to min and max per axis, so the saved box works
						// whatever order the corners were clicked in.
						if (pos1.get(0) > pos2.get(0)) { minx = pos2.get(0); maxx = pos1.get(0); }
						else { minx = pos1.get(0); maxx = pos2.get(0); }
						
						if (pos1.get(1) > pos2.get(1)) { miny = pos2.get(1); maxy = pos1.get(1); }
						else { miny = pos1.get(1); maxy = pos2.get(1); }
						
						if (pos1.get(2) > pos2.get(2)) { minz = pos2.get(2); maxz = pos1.get(2); }
						else { minz = pos1.get(2); maxz = pos2.get(2); }
						
						// Every block in the inclusive box of the admin's current world is
						// scanned; when there are several bedrock blocks the last in x, then y,
						// then z order wins.
						for (int x=minx; x<=maxx; x++)
						{
							for (int y=miny; y<=maxy; y++)
							{
								for (int z=minz; z<=maxz; z++)
								{
									Location l = new Location(p.getWorld(), x, y, z);
									
									if (l.getBlock().getType() == Material.BEDROCK)
										chest_loc = l;
								}
							}
						}
						
						if (chest_loc == null)
						{
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "You can't create an area without any bedrock (your chest) inside!");
							return false;
						}
						
						// Points are stored as XxYxZ; for example min (-3, 60, 5), bedrock (0, 61,
						// 7) and max (2, 65, 9) give "-3x60x5|0x61x7|2x65x9|world".
						String p1 = "" + minx + "x" + miny + "x" + minz;
						String p2 = "" + chest_loc.getBlockX() + "x" + chest_loc.getBlockY() + "x" + chest_loc.getBlockZ();
						String p3 = "" + maxx + "x" + maxy + "x" + maxz;
						
						// Field 0 is always the minimum and field 2 the maximum, which CGisInArea
						// relies on for its simple range test.
						getConfig().set("chests." + name, p1 + "|" + p2 + "|" + p3 + "|" + chest_loc.getWorld().getName());
						saveConfig();
						
						// Fresh lists clear both corners, so the next area needs two new clicks.
						pos1 = new ArrayList<Integer>();
						pos2 = new ArrayList<Integer>();
						
						// The bedrock block becomes the chest, and its state is read only after
						// setType so the Chest cast holds.
						chest_loc.getBlock().setType(Material.CHEST);
						
						// The first log has only the log_who_found header page, because nobody has
						// found the chest yet.
						ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
						BookMeta bm = (BookMeta) book.getItemMeta();
						bm.setAuthor(ChatColor.AQUA + "CGeo_");
						bm.setTitle(ChatColor.AQUA + "GeoChest Log");
						bm.addPage(parseColors(getConfig().getString("log_who_found")));
						book.setItemMeta(bm);
						
						((Chest) chest_loc.getBlock().getState()).getInventory().setItem(0, book);
						
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChest successfully created!");
					}
					else {
						// Returning false makes Bukkit print the registered usage text.
						return false;
					}
				}
				else if (args[0].equalsIgnoreCase("remove"))
				{
					// Removal deletes the chest entry and its hint and found lists; the block in
					// the world is left as it is, and the success message is sent even if no such
					// name existed.
					String name = "";
					
					for (int i=1; i<args.length; i++)
						name += (i == 1 ? args[i] : " " + args[i]);
					
					getConfig().set("chests." + name, null);
					
					if (getConfig().contains("hints." + name))
						getConfig().set("hints." + name, null);
					
					if (getConfig().contains("found." + name))
						getConfig().set("found." + name, null);
					
					saveConfig();
					
					p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChest successfully removed!");
				}
				else if (args[0].equalsIgnoreCase("set"))
				{
					// Rotation needs at least three arguments with n, e, s or w as the third; the
					// chest name is everything from the fourth argument on.
					if (args[1].equalsIgnoreCase("rotation") && args.length > 2 && (args[2].equalsIgnoreCase("n") || args[2].equalsIgnoreCase("e") || args[2].equalsIgnoreCase("s") || args[2].equalsIgnoreCase("w")))
					{
						String name = "";
						
						for (int i=3; i<args.length; i++)
							name += (i == 3 ? args[i] : " " + args[i]);
						
						if (getConfig().contains("chests." + name))
						{
							// The position is taken from field 1 and looked up in the admin's
							// current world, not the saved world.
							String chest_loc = getConfig().getString("chests." + name).split("\\|")[1];
							
							int x = Integer.parseInt(chest_loc.split("x")[0]);
							int y = Integer.parseInt(chest_loc.split("x")[1]);
							int z = Integer.parseInt(chest_loc.split("x")[2]);
							
							// The facing is set through the legacy MaterialData Chest on the state
							// and applied by update.
							BlockState s = new Location(p.getWorld(), x, y, z).getBlock().getState();
							
							if (args[2].equalsIgnoreCase("n"))
								s.setData(new org.bukkit.material.Chest(BlockFace.NORTH));
							else if (args[2].equalsIgnoreCase("e"))
								s.setData(new org.bukkit.material.Chest(BlockFace.EAST));
							else if (args[2].equalsIgnoreCase("s"))
								s.setData(new org.bukkit.material.Chest(BlockFace.SOUTH));
							else if (args[2].equalsIgnoreCase("w"))
								s.setData(new org.bukkit.material.Chest(BlockFace.WEST));
							
							s.update();
							
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChest successfully updated!");
						}
						else {
							p.sendMessage(ChatColor.RED + "[CGeo_] You have typed an invalid GeoChest name!");
							return false;
						}
					}
					else if (args[1].equalsIgnoreCase("world"))
					{
						// All arguments are joined with no spaces just to check that a "%" is
						// present and that the command ends with "%".
						String args_str = "";
						
						for (int i=0; i<args.length; i++)
							args_str += args[i];
						
						if (args_str.indexOf("%") <= -1 || !args_str.endsWith("%")) {
							return false;
						}
						
						String name = "";
						String world_name = "";
						int world_index = 1;
						
						// Name words run from the third argument up to the first word starting
						// with "%"; from there on, words with every "%" removed form the world.
						// For example "set world Old Mill %world_nether%" gives name "Old Mill"
						// and world "world_nether".
						for (int i=2; i<args.length; i++)
						{
							if (args[i].startsWith("%")) {
								world_index = i;
								break;
							}
							
							name += (i == 2 ? args[i] : " " + args[i]);
						}
						
						// world_index stays 1 when no word starts with "%", which leaves
						// world_name empty and fails the next check.
						if (world_index > 1) {
							for (int i=world_index; i<args.length; i++)
								world_name += (i == world_index ? args[i].replaceAll("%", "") : " " + args[i].replaceAll("%", ""));
						}
						
						if (name.length() <= 0 || world_name.length() <= 0) {
							return false;
						}
						
						if (getConfig().getString("chests." + name) == null)
						{
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "That chest doesn't exist!");
							return false;
						}
						
						String chest_data = getConfig().getString("chests." + name);
						
						// A three-field value gets the world appended; a four-field value has its
						// old world field removed first, so there is only ever one world field.
						if (chest_data.split("\\|").length == 3)
							getConfig().set("chests." + name, chest_data + "|" + world_name);
						else if (chest_data.split("\\|").length == 4) {
							chest_data = chest_data.replace("|" + chest_data.split("\\|")[3], "");
							getConfig().set("chests." + name, chest_data + "|" + world_name);
						}
						
						saveConfig();
						
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "World of GeoChest has been successfully set :)");
					}
					else {
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "It seems you made mistake/s in your command :(");
					}
				}
				else if (args[0].equalsIgnoreCase("hint"))
				{
					// Removal succeeds only when a hint exists; otherwise the reply says the chest
					// doesn't exist, even if the chest itself does.
					if (args[1].equalsIgnoreCase("remove"))
					{
						String name = "";
						
						for (int i=2; i<args.length; i++)
							name += (i == 2 ? args[i] : " " + args[i]);
						
						if (getConfig().getString("hints." + name) != null) {
							getConfig().set("hints." + name, null);
							saveConfig();
							
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Hint has been successfully removed!");
						}
						else
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Sorry, but this chest doesn't exist :(");
					}
					else if (args[1].equalsIgnoreCase("set"))
					{
						// Same "%...%" parsing as set world: the name runs up to the first word
						// starting with "%", and the hint is the rest with every "%" removed.
						String args_str = "";
						
						for (int i=0; i<args.length; i++)
							args_str += args[i];
						
						if (args_str.indexOf("%") <= -1 || !args_str.endsWith("%")) {
							return false;
						}
						
						String name = "";
						String hint = "";
						int hint_index = 1;
						
						for (int i=2; i<args.length; i++)
						{
							if (args[i].startsWith("%")) {
								hint_index = i;
								break;
							}
							
							name += (i == 2 ? args[i] : " " + args[i]);
						}
						
						if (hint_index > 1) {
							for (int i=hint_index; i<args.length; i++)
								hint += (i == hint_index ? args[i].replaceAll("%", "") : " " + args[i].replaceAll("%", ""));
						}
						
						if (name.length() <= 0 || hint.length() <= 0) {
							return false;
						}
						
						// A hint is stored only for an existing chest, keyed by the same name.
						if (getConfig().getString("chests." + name) == null)
						{
							p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "That chest doesn't exist!");
							return false;
						}
						
						getConfig().set("hints." + name, hint);
						saveConfig();
						
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Hint has been successfully set :)");
					}
					else {
						p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "It seems you made mistake/s in your command :(");
					}
				}
				else {
					p.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "It seems you made mistake/s in your command :(");
				}
			}
		}
		// Handled commands return true here; only the explicit false returns above show the usage
		// text.
		return true;
	}
	
	/**
	 * Returns true when the block at l lies inside any saved area in the matching world; bounds
	 * are inclusive on every axis.
	 */
	public boolean CGisInArea(Location l)
	{
		boolean returnValue = false;
		
		if (getConfig().getConfigurationSection("chests") != null)
		{
			Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
			
			if (keys.size() > 0)
			{
				for (String chest_name : keys)
				{
					String s = getConfig().getString("chests." + chest_name);
					// Fields 0 and 2 are the min and max corners written by create, so each axis
					// needs one plain range test.
					String sp1 = s.split("\\|")[0];
					String sp2 = s.split("\\|")[2];
					// A value without a world field falls back to default_world from the config,
					// or "world" when that key is absent.
					String w = s.split("\\|").length == 4 ? s.split("\\|")[3] : (getConfig().contains("default_world") ? getConfig().getString("default_world") : "world");
					
					int p1x = I(sp1.split("x")[0]);
					int p1y = I(sp1.split("x")[1]);
					int p1z = I(sp1.split("x")[2]);
					
					int p2x = I(sp2.split("x")[0]);
					int p2y = I(sp2.split("x")[1]);
					int p2z = I(sp2.split("x")[2]);
					
					int x = l.getBlock().getX();
					int y = l.getBlock().getY();
					int z = l.getBlock().getZ();
					
					if ((x >= p1x && x <= p2x) && (y >= p1y && y <= p2y) && (z >= p1z && z <= p2z))
						if (l.getWorld().getName().equals(w)) {
							returnValue = true;
						}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Blocks non-admins from breaking blocks inside any GeoChest area.
	 */
	public void CGPlayerBlockBreak(BlockBreakEvent event)
	{
		Player p = event.getPlayer();
		
		if (!(Config.CGhasPermission(p, perm_admin)))
		{
			if (CGisInArea(event.getBlock().getLocation()))
				event.setCancelled(true);
		}
	}
	
	/**
	 * Non-admins may not place blocks inside any area; admins may, except for a chest that would
	 * join a GeoChest.
	 */
	public void CGPlayerBlockPlace(BlockPlaceEvent event)
	{
		Player p = event.getPlayer();
		
		boolean cancelEvent = false;
		
		if (!(Config.CGhasPermission(p, perm_admin)))
		{
			if (CGisInArea(event.getBlock().getLocation()))
				cancelEvent = true;
		}
		else
		{
			// Only chests placed by admins are tested against the four side neighbours of each
			// saved chest.
			if (getConfig().getConfigurationSection("chests") != null && event.getBlock().getType() == Material.CHEST)
			{
				Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
				
				if (keys.size() > 0)
				{
					Location l = event.getBlock().getLocation();
					
					for (String chest_name : keys)
					{
						String s = getConfig().getString("chests." + chest_name);
						String sp1 = s.split("\\|")[1];
						String w = s.split("\\|").length == 4 ? s.split("\\|")[3] : (getConfig().contains("default_world") ? getConfig().getString("default_world") : "world");
						
						int px = I(sp1.split("x")[0]);
						int py = I(sp1.split("x")[1]);
						int pz = I(sp1.split("x")[2]);
						
						// The neighbours are x±1 or z±1 at the chest's own y. For a GeoChest at
						// (5, 64, 5), a chest placed at (4, 64, 5) or (5, 64, 6) is refused, but
						// one at (4, 64, 4) is not.
						int p1x = I(sp1.split("x")[0]) - 1;
						int p1z = I(sp1.split("x")[2]) - 1;
						
						int p2x = I(sp1.split("x")[0]) + 1;
						int p2z = I(sp1.split("x")[2]) + 1;
						
						int x = l.getBlock().getX();
						int y = l.getBlock().getY();
						int z = l.getBlock().getZ();
						
						boolean one = (x == px && y == py && z == p1z);
						boolean two = (x == p1x && y == py && z == pz);
						boolean three = (x == px && y == py && z == p2z);
						boolean four = (x == p2x && y == py && z == pz);
						
						if (one || two || three || four)
						{
							if (l.getWorld().getName().equals(w))
							{
								cancelEvent = true;
								
								p.sendMessage(ChatColor.RED + "[CGeo_] Your GeoChest mustn't be double chest!");
								
								break;
							}
						}
					}
				}
			}
		}
		
		if (cancelEvent)
			event.setCancelled(true);
	}
	
	/**
	 * Handles the same right-click as CGPlayerInteract and records the player as a finder of each
	 * saved chest at that position.
	 */
	@EventHandler
	public void CGPlayerInventoryClick(PlayerInteractEvent event)
	{
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Block b = event.getClickedBlock();
			
			if (b.getType() == Material.CHEST)
			{
				// Both this handler and CGPlayerInteract run on the same right-click, and each one
				// can write a fresh log into slot 0.
				InventoryType type = ((Chest) event.getClickedBlock().getState()).getInventory().getType();
				
				// The inventory type is checked again on the state before the config is searched.
				if (type != null && type == InventoryType.CHEST)
				{
					if (getConfig().getConfigurationSection("chests") != null)
					{
						Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
						
						if (keys.size() > 0)
						{
							Player p = event.getPlayer();
							Location l = event.getClickedBlock().getLocation();
							
							// Positions are compared by coordinates only, so each entry with
							// matching coordinates triggers CGfoundChest, whatever world it names.
							for (String chest_name : keys)
							{
								String s = getConfig().getString("chests." + chest_name);
								String sp1 = s.split("\\|")[1]; // coords
								
								int x = I(sp1.split("x")[0]);
								int y = I(sp1.split("x")[1]);
								int z = I(sp1.split("x")[2]);
								
								int cx = l.getBlockX();
								int cy = l.getBlockY();
								int cz = l.getBlockZ();
								
								if (x == cx && y == cy && z == cz)
									CGfoundChest(chest_name, p);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Records p as a finder of chest_name once, saves the config, and on a new entry refreshes the
	 * chest's log in slot 0.
	 */
	private void CGfoundChest(String chest_name, Player p)
	{
		// The chest_found message is sent only when the player is not listed yet, so repeat visits
		// stay quiet.
		if (getConfig().getStringList("found." + chest_name) != null) {
			if (!getConfig().getStringList("found." + chest_name).contains(p.getName()))
				p.sendMessage(parseColors(getConfig().getString("chest_found")));
		} else
			p.sendMessage(parseColors(getConfig().getString("chest_found")));
		
		boolean added = false;
		
		// Either starts a new one-name list or appends to the current list, setting added only
		// when the name was new.
		if (getConfig().getStringList("found." + chest_name) == null) {
			getConfig().set("found." + chest_name, Arrays.asList(p.getName()));
			added = true;
		} else {
			if (!(getConfig().getStringList("found." + chest_name).contains(p.getName())))
			{
				List<String> found = getConfig().getStringList("found." + chest_name);
				found.add(p.getName());
				getConfig().set("found." + chest_name, found);
				added = true;
			}
		}
		
		saveConfig();
		
		if (added)
		{
			// The chest is looked up in the player's world from field 1; if the block there is no
			// longer a chest, nothing is written.
			String chest_pos = getConfig().getString("chests." + chest_name).split("\\|")[1];
			
			// Coordinates go through I, so a malformed saved value throws NumberFormatException
			// here.
			Location l = new Location(p.getWorld(), I(chest_pos.split("x")[0]), I(chest_pos.split("x")[1]), I(chest_pos.split("x")[2]));
			
			if (l.getBlock().getType() == Material.CHEST)
			{
				ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
				Inventory chest_inv = ((Chest) l.getBlock().getState()).getInventory();
				ItemStack first_item = chest_inv.getItem(0);
				
				// Only an empty slot 0 or a log is written over, so a player's item there is kept.
				if (first_item == null || first_item.getType() == Material.AIR || (first_item.getType() == Material.WRITTEN_BOOK && (ChatColor.AQUA + "GeoChest Log").equals(((BookMeta) first_item.getItemMeta()).getTitle()) && (ChatColor.AQUA + "CGeo_").equals(((BookMeta) first_item.getItemMeta()).getAuthor())))
					chest_inv.setItem(0, CGmodifyEmptyBook(book, chest_name));
				
				p.updateInventory();
			}
		}
	}
	
	/**
	 * Lets a player take a copy of the log from slot 0 while the chest keeps its own, and turns a
	 * returned copy into nothing.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void CGinvClick(InventoryClickEvent event)
	{
		// The clicker is cast to Player, which assumes only players click inventories.
		Player p = (Player) event.getWhoClicked();
		Inventory i = event.getInventory();
		
		// Only single chests can be GeoChests
		if (event.getInventory().getType() == InventoryType.CHEST && i.getHolder() instanceof Chest && event.getRawSlot() < i.getSize())
		{
			ItemStack is = event.getCurrentItem();
			ItemStack cur = event.getCursor();
			
			if (cur != null && is != null)
			{
				// The first case is picking up: empty cursor, an item in the clicked slot, and the
				// slot is 0.
				if (cur.getType() == Material.AIR && is.getType() != Material.AIR && event.getRawSlot() == 0)
				{
					if (is.hasItemMeta() && is.getType() == Material.WRITTEN_BOOK)
					{
						BookMeta bm = (BookMeta) is.getItemMeta();
						
						// A log is recognised by its coloured title and author, the same values
						// CGmodifyEmptyBook and create set.
						if (bm.hasAuthor() && bm.hasTitle() && bm.getTitle().equals(ChatColor.AQUA + "GeoChest Log") && bm.getAuthor().equals(ChatColor.AQUA + "CGeo_"))
						{
							Location l = ((Chest) i.getHolder()).getLocation();
							
							if (getConfig().getConfigurationSection("chests") != null)
							{
								Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
								
								if (keys.size() > 0)
								{
									for (String chest_name : keys)
									{
										String s = getConfig().getString("chests." + chest_name);
										String sp1 = s.split("\\|")[1]; // coords
										
										int x = I(sp1.split("x")[0]);
										int y = I(sp1.split("x")[1]);
										int z = I(sp1.split("x")[2]);
										
										// The saved position is placed in the clicker's world and
										// must match the holder's world and block coordinates.
										Location l2 = new Location(p.getWorld(), x, y, z);
										
										if (l2.getWorld() == l.getWorld() && l2.getBlockX() == l.getBlockX() && l2.getBlockY() == l.getBlockY() && l2.getBlockZ() == l.getBlockZ())
										{
											// The click is cancelled, so instead of moving the
											// book the handler sets slot 0 to a fresh log and puts
											// an equal fresh copy on the cursor.
											event.setCancelled(true);
											
											ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
											book.setItemMeta(CGmodifyEmptyBook(book, chest_name).getItemMeta());
											
											i.setItem(0, book);
											p.updateInventory();
											p.setItemOnCursor(book);
											
											// Any other slot holding an item equal to the fresh
											// log is cleared, so the chest keeps one log, in slot
											// 0.
											for (int j=1; j<i.getSize(); j++)
											{
												ItemStack is2 = i.getItem(j);
												
												if (is2 != null)
													if (is2.equals(book))
														i.setItem(j, null);
											}
										}
									}
								}
							}
						}
					}
				}
				else if (cur.getType() != Material.AIR && is.getType() == Material.AIR)
				{
					// The second case is putting an item from the cursor into an empty chest slot.
					Location l = ((Chest) i.getHolder()).getLocation();
					
					if (getConfig().getConfigurationSection("chests") != null)
					{
						Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
						
						if (keys.size() > 0)
						{
							for (String chest_name : keys)
							{
								String s = getConfig().getString("chests." + chest_name);
								String sp1 = s.split("\\|")[1]; // coords
								
								int x = I(sp1.split("x")[0]);
								int y = I(sp1.split("x")[1]);
								int z = I(sp1.split("x")[2]);
								
								Location l2 = new Location(p.getWorld(), x, y, z);
								
								if (l2.getWorld() == l.getWorld() && l2.getBlockX() == l.getBlockX() && l2.getBlockY() == l.getBlockY() && l2.getBlockZ() == l.getBlockZ())
								{
									ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
									book.setItemMeta(CGmodifyEmptyBook(book, chest_name).getItemMeta());
									
									// A cursor item equal to a freshly built log of this chest is
									// discarded: the click is cancelled and the cursor cleared, so
									// the copy disappears.
									if (cur.equals(book))
									{
										event.setCancelled(true);
										p.updateInventory();
										
										p.setItemOnCursor(new ItemStack(Material.AIR));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes log books from a player who has moved away from every GeoChest.
	 */
	@EventHandler
	public void CGplayerMove(PlayerMoveEvent event)
	{
		Location from = event.getFrom();
		Location to = event.getTo();
		
		// Only changes of position count; turning the head alone does nothing.
		if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())
		{
			Player p = event.getPlayer();
			PlayerInventory inventory = p.getInventory();
			
			ArrayList<Boolean> isNearChest = new ArrayList<Boolean>();
			
			if (getConfig().getConfigurationSection("chests") != null)
			{
				Set<String> keys = getConfig().getConfigurationSection("chests").getKeys(false);
				
				if (keys.size() > 0)
				{
					for (String chest_name : keys)
					{
						String s = getConfig().getString("chests." + chest_name);
						String sp = s.split("\\|")[1]; // coords
						
						int x = I(sp.split("x")[0]);
						int z = I(sp.split("x")[2]);
						
						// width and height are the absolute x and z distances from the player to
						// the chest block, so y is ignored.
						double width = to.getX() > x ? to.getX()-x : x-to.getX();
						double height = to.getZ() > z ? to.getZ()-z : z-to.getZ();
						
						// A chest only counts when both distances are above zero, so standing
						// exactly on its x or z line adds nothing for it.
						if (width > 0 && height > 0)
						{
							String book_distance = getConfig().getString("book_distance");
							
							// The radius is book_distance from the config, or 5 when that key is
							// absent; a non-numeric value throws NumberFormatException.
							int distance = book_distance != null ? I(book_distance) : 5;
							
							// For example a chest at x 10, z 10 and a player at 13.5, 12.0 give
							// sqrt(3.5² + 2²) ≈ 4.03, which is within 5, so the player counts as
							// near.
							isNearChest.add(!(Math.sqrt(width*width+height*height) > distance));
						}
					}
				}
			}
			
			// Log books are only kept while the player is near some GeoChest
			if (isNearChest.size() > 0 && isNearChest.indexOf(true) > -1) {
				return;
			}
			
			// Every slot of the player inventory is scanned, and each log book, whatever chest it
			// came from, is removed.
			for (int i=0; i<inventory.getSize(); i++)
			{
				ItemStack is = inventory.getItem(i);
				
				if (is != null) {
					if (is.getType() == Material.WRITTEN_BOOK) {
						BookMeta bm = (BookMeta) is.getItemMeta();
						
						if (bm.hasAuthor() && bm.hasTitle() && bm.getTitle().equals(ChatColor.AQUA + "GeoChest Log") && bm.getAuthor().equals(ChatColor.AQUA + "CGeo_")) {
							inventory.setItem(i, null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a page to book's meta that lists finders of chest_name in order and marks the book as a
	 * GeoChest Log by coloured title and author. Callers pass a new book, so the page is its only
	 * one.
	 */
	private ItemStack CGmodifyEmptyBook(ItemStack book, String chest_name)
	{
		BookMeta bm = (BookMeta) book.getItemMeta();
		
		// Lines are numbered by indexOf plus one; for ["Alex", "Sam"] the text is "1. Alex\n2.
		// Sam\n". Names are added only once in CGfoundChest, so the numbers stay unique.
		List<String> found = getConfig().getStringList("found." + chest_name);
		String book_log_str = "";
		
		for (Object o : found)
			book_log_str += (found.indexOf(o)+1) + ". " + o + "\n";
		
		bm.setAuthor(ChatColor.AQUA + "CGeo_");
		bm.setTitle(ChatColor.AQUA + "GeoChest Log");
		
		// The section sign with "0" switches the text after the header to black, and a blank line
		// separates the header from the list.
		bm.addPage(parseColors(getConfig().getString("log_who_found")) + "\u00A70\n\n" + book_log_str);
		
		book.setItemMeta(bm);
		
		return book;
	}
	
	/**
	 * Short form of Integer.parseInt used for every stored coordinate; it throws
	 * NumberFormatException on anything that is not a plain integer.
	 */
	private int I(String s) { return Integer.parseInt(s); }
	
	private static String jsonEscape(String s)
	{
		// null gives the four letters null, which read as text because callers place the result
		// inside quotes.
		if (s == null)
			return "null";
		
		StringBuilder sb = new StringBuilder();
		
		for (char c : s.toCharArray())
		{
			if (c == '"')
				sb.append("\\\"");
			else if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		
		return sb.toString();
	}
	
	/**
	 * Turns "$" into the section sign that Minecraft uses for formatting codes, so a config value
	 * of "$bFound!" shows in aqua.
	 */
	private static String parseColors(String s)
	{
		return s.replace("$", "\u00A7");
	}
}
