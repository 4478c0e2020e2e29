// Stand-in for a Bukkit server: it loads the plugins, hands them console and player lines as commands and events,
// and applies the outcome to one small world. Started as a jar, it loads ./plugins/*.jar and reads standard input;
// made in-process, it takes a plugin folder and prints to the caller's stream. The lines: standin-console.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StandInServer implements Server, PluginManager, ConsoleCommandSender {

	// The server that runs; Bukkit and JavaPlugin reach it here.
	public static StandInServer current;

	// The data folder of the plugin being created.
	public File dataFolder;

	final PrintStream out;
	final StandInWorld world = new StandInWorld(this);
	private final File folder;
	private final Logger log = Logger.getLogger("minecraft");
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
	public final Set<String> permissions = new LinkedHashSet<String>();

	public StandInServer(File folder, final PrintStream out) {
		current = this;
		this.folder = folder;
		this.out = out;
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
		}
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord r) {
				out.println(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles();
		for (File jar : jars == null ? new File[0] : jars) {
			if (jar.getName().endsWith(".jar")) {
				server.load(jar);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.run(line.trim());
		}
		server.stop();
	}

	// Loads a plugin jar or class folder by its plugin.yml (name, main, commands) and enables it.
	public void load(File plugin) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { plugin.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		dataFolder = new File(folder, "plugins/" + yml.get("name"));
		JavaPlugin p = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		if (yml.get("commands") instanceof Map) {
			for (Object c : ((Map<?, ?>) yml.get("commands")).keySet()) {
				commands.put(c.toString().toLowerCase(), p);
			}
		}
		plugins.add(p);
		p.onEnable();
	}

	public void stop() {
		for (JavaPlugin p : plugins) {
			p.onDisable();
		}
		plugins.clear();
	}

	// One console line; an error in the plugin is printed and the server goes on.
	public void run(String line) {
		try {
			String[] a = line.split(" ");
			if (line.startsWith("@")) {
				StandInPlayer p = player(a[0].substring(1));
				String rest = line.substring(a[0].length()).trim();
				if (rest.startsWith("/")) {
					dispatchCommand(p, rest.substring(1));
				} else {
					act(p, rest.split(" ", 5));
				}
			} else if (a[0].equals("op")) {
				player(a[1]).op = true;
			} else if (a[0].equals("setblock")) {
				new StandInBlock(world, Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])).setType(Material.valueOf(a[4]));
			} else if (a[0].equals("block")) {
				out.println(block(a, 1).describe());
			} else if (!line.isEmpty()) {
				dispatchCommand(this, line);
			}
		} catch (RuntimeException e) {
			out.println("Error in \"" + line + "\": " + e);
			e.printStackTrace(out);
		}
	}

	// A player's line other than a command: a click, break, place, sign, inventory click, move or inv.
	private void act(StandInPlayer p, String[] a) {
		String what = a[0];
		if (what.equals("left") || what.equals("right")) {
			StandInBlock b = block(a, 1);
			PlayerInteractEvent e = new PlayerInteractEvent(p, what.equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, b);
			if (!callEvent(e) && what.equals("right") && b.getType() == Material.CHEST) {
				p.open = b.cell().inventory;
			}
		} else if (what.equals("break")) {
			StandInBlock b = block(a, 1);
			if (!callEvent(new BlockBreakEvent(b, p))) {
				b.setType(Material.AIR);
			}
		} else if (what.equals("place")) {
			StandInBlock b = block(a, 1);
			StandInBlock.Cell old = b.cell();
			b.setType(Material.valueOf(a[4]));
			if (callEvent(new BlockPlaceEvent(b, p))) {
				b.put(old);
			}
		} else if (what.equals("sign")) {
			StandInBlock b = block(a, 1);
			b.setType(Material.SIGN_POST);
			String[] lines = Arrays.copyOf((a.length > 4 ? a[4] : "").split("\\|", -1), 4);
			for (int i = 0; i < 4; i++) {
				lines[i] = lines[i] == null ? "" : lines[i];
			}
			SignChangeEvent e = new SignChangeEvent(b, p, lines);
			if (!callEvent(e)) {
				b.cell().lines = e.getLines();
			}
		} else if (what.equals("click")) {
			click(p, Integer.parseInt(a[1]));
		} else if (what.equals("move")) {
			Location to = new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
			if (!callEvent(new PlayerMoveEvent(p, p.location, to))) {
				p.location = to;
			}
		} else if (what.equals("inv")) {
			String cursor = p.cursor == null || p.cursor.getType() == Material.AIR ? "" : "\ncursor: " + p.cursor;
			out.println(p.getName() + "'s inventory:" + ((StandInInventory) p.getInventory()).describe() + cursor);
		} else {
			out.println("Unknown action: " + what);
		}
	}

	// A raw slot below the chest's size is the chest's; those past it are the player's inventory.
	private void click(StandInPlayer p, int raw) {
		if (p.open == null) {
			out.println(p.getName() + " has no chest open");
			return;
		}
		StandInInventory inv = raw < p.open.getSize() ? p.open : (StandInInventory) p.getInventory();
		int slot = raw < p.open.getSize() ? raw : raw - p.open.getSize();
		ItemStack current = StandInPlayer.orAir(inv.getItem(slot));
		ItemStack cursor = StandInPlayer.orAir(p.cursor);
		if (!callEvent(new InventoryClickEvent(p, p.open, raw, current, cursor))) {
			inv.setItem(slot, cursor.getType() == Material.AIR ? null : cursor);
			p.cursor = current;
		}
	}

	private StandInBlock block(String[] a, int i) {
		return world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
	}

	// The player of that name; tests reach one to hand it items that no line gives.
	public StandInPlayer player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new StandInPlayer(this, name));
		}
		return players.get(name);
	}

	// Hands the event to each @EventHandler method of each registered listener, a listener's methods in the order
	// of their names; tells if it ends cancelled.
	boolean callEvent(Event event) {
		for (Listener l : new ArrayList<Listener>(listeners)) {
			Method[] methods = l.getClass().getMethods();
			Arrays.sort(methods, Comparator.comparing(Method::getName));
			for (Method m : methods) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(l, event);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						out.println("Could not pass " + event.getClass().getSimpleName() + " to " + m.getName() + ": " + e.getCause());
						e.getCause().printStackTrace(out);
					}
				}
			}
		}
		return event instanceof Cancellable && ((Cancellable) event).isCancelled();
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	// tellraw renders its JSON to the player as plain text; a plugin's command goes to its onCommand.
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] a = commandLine.split(" ");
		if (a[0].equals("tellraw") && a.length > 2) {
			player(a[1]).sendMessage(render(JsonParser.parseString(commandLine.split(" ", 3)[2])));
			return true;
		}
		JavaPlugin p = commands.get(a[0].toLowerCase());
		if (p == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		p.onCommand(sender, new Command(a[0]), a[0], Arrays.copyOfRange(a, 1, a.length));
		return true;
	}

	// Text, then extra, then a hover's text in brackets after its part; arrays are joined.
	private static String render(JsonElement e) {
		StringBuilder sb = new StringBuilder();
		if (e.isJsonArray()) {
			for (JsonElement part : e.getAsJsonArray()) {
				sb.append(render(part));
			}
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			sb.append(o.has("text") ? o.get("text").getAsString() : "");
			if (o.has("extra")) {
				sb.append(render(o.get("extra")));
			}
			if (o.has("hoverEvent")) {
				sb.append(" (").append(render(o.getAsJsonObject("hoverEvent").get("value"))).append(")");
			}
		} else {
			sb.append(e.getAsString());
		}
		return sb.toString();
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public void addPermission(Permission permission) {
		permissions.add(permission.toString());
	}

	public void removePermission(Permission permission) {
		permissions.remove(permission.toString());
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	public String getName() {
		return "CONSOLE";
	}

}
