/*
 * Sends the two chat reports a player or console can ask for: a leaderboard of players by how many
 * GeoChests they found, and the list of chests with their find counts. Both read the plugin config
 * on every call, using the found section for names and the chests and hints sections for chest
 * data. Players get the chest list as a tellraw message with partly hidden coordinates and hover
 * hints, run through the console, while other senders get plain text.
 */
package me.GarriVik.CGeo_;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SendMethods  {

	public CGeo_ pl;

	public SendMethods(CGeo_ instance) {

		pl = instance;

	}

	public void CGsendTopList(CommandSender sender) {

		if (pl.getConfig().contains("found")) {

			Set<String> keys = pl.getConfig().getConfigurationSection("found").getKeys(false);

			if (keys.size() > 0) {

				// Each appearance of a name in any found list adds one point, so a player listed
				// under three chests scores 3.
				HashMap<String, Integer> topHraci = new HashMap<String, Integer>();

				for (String s : keys) {

					List<String> jednotlivi_hraci_found = pl.getConfig().getStringList("found." + s);

					for (String hrac : jednotlivi_hraci_found) {

						if (topHraci.containsKey(hrac)) {

							int pocet = topHraci.get(hrac) + 1;
							topHraci.remove(hrac);
							topHraci.put(hrac, pocet);

						} else {

							topHraci.put(hrac, 1);

						}

					}

				}

				Object[] entries = topHraci.entrySet().toArray();

				Arrays.sort(entries, new Comparator() {

					@Override
					@SuppressWarnings("unchecked")
					public int compare(Object o1, Object o2) {

						// The arguments are swapped so counts sort in descending order. Ties
						// follow the HashMap's iteration order.
						return ((Map.Entry<String, Integer>) o2).getValue().compareTo(((Map.Entry<String, Integer>) o1).getValue());

					}

				});

				sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "Top 15 players:");

				int i = 0;

				for (Object e : entries) {

					// Prints at most 15 lines. Ranks 1 to 3 get gold numbers and the rest get
					// white.
					if (i < 15) {

						String nick     = ((Map.Entry<String, Integer>) e).getKey();
						int skore   = ((Map.Entry<String, Integer>) e).getValue();

						sender.sendMessage((i + 1 < 4 ? ChatColor.GOLD : ChatColor.WHITE) + "" + (i + 1) + ". " + ChatColor.WHITE + nick + ChatColor.GRAY + " (" + skore + ")");

					}

					i++;

				}

			} else {

				sender.sendMessage(p("&c[CGeo_] Sorry, but there are no people to display right now :("));

			}

		} else {

			sender.sendMessage(p("&c[CGeo_] Sorry, but there are no people to display right now :("));

		}

	}

	public void CGsendChestList(CommandSender sender) {

		if (pl.getConfig().getConfigurationSection("chests") != null) {

			Set<String> keys = pl.getConfig().getConfigurationSection("chests").getKeys(false);
			int keys_size = keys.size();

			if (keys_size != 0) {

				if (keys_size == 1) {

					sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChest (" + keys_size + "):");

				} else {

					sender.sendMessage(ChatColor.AQUA + "[CGeo_] " + ChatColor.GRAY + "GeoChests (" + keys_size + "):");

				}

				for (String chest_name : keys) {

					// Labels come from list_found and list_coords, falling back to "found" and
					// "coords" when unset.
					String list_found  = pl.getConfig().contains("list_found")  ? pl.getConfig().getString("list_found")  : "found";
					String list_coords = pl.getConfig().contains("list_coords") ? pl.getConfig().getString("list_coords") : "coords";
					int found = 0;

					if (pl.getConfig().getStringList("found." + chest_name) != null) {

						found = pl.getConfig().getStringList("found." + chest_name).size();

					}

					if (sender instanceof Player) {

						// Chest coordinates with the last digit hidden
						String s   = pl.getConfig().getString("chests." + chest_name);
						String sp1 = s.split("\\|")[1];
						String x   = sp1.split("x")[0];
						String z   = sp1.split("x")[2];
						// Replaces the last character of each coordinate with an underscore, so x
						// 1234 shows as 123_ and -7 as -_. The y value is never shown.
						x = x.substring(0, x.length() - 1) + "_";
						z = z.substring(0, z.length() - 1) + "_";

						Player p = (Player) sender;

						// Builds comma-separated JSON text components. Every config-derived string
						// passes through jsonEscape, so a quote inside a chest name cannot end the
						// JSON string early.
						String JSON = new StringBuilder()

						// Chest_name + Found + List_coords + X + Z
						.append("{\"text\":\"- \",\"color\":\"gray\"},")
						.append("{\"text\":\"'")
						.append(jsonEscape(chest_name))
						.append("' \",\"color\":\"white\"},")
						.append("{\"text\":\"(")
						.append(found)
						.append(" ")
						.append(jsonEscape(list_found))
						.append(", ")
						.append(jsonEscape(list_coords))
						.append(": ")
						.append("x: ")
						.append(jsonEscape(x))
						.append(", ")
						.append("z: ")
						.append(jsonEscape(z))
						.append(") \",\"color\":\"gray\"}").toString();

						// Add a hover hint if one is set for this chest
						if (pl.getConfig().getConfigurationSection("hints") != null) {

							if (pl.getConfig().getString("hints." + chest_name) != null) {

								String hint = pl.getConfig().getString("hints." + chest_name);
								JSON = JSON + "," + new StringBuilder()

										// Hint
										.append("{\"text\":\"[?]\",")
										.append("\"color\":\"aqua\",")
										.append("\"hoverEvent\":")
										.append("{\"action\":\"show_text\",")
										.append("\"value\":")
										.append("{\"text\":\"\",")
										.append("\"extra\":")
										.append("[{\"text\":\"HINT: ")
										.append(jsonEscape(hint))
										.append("\",")
										.append("\"color\":\"aqua\"}]}}}").toString();

							}

						}

						// The components are wrapped in an array whose leading empty string is the
						// parent component, so the first part's colour does not carry into the
						// others. The console then runs tellraw for this player's name.
						pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + new StringBuilder()
								.append("[\"\",")
								.append(JSON).append("]")
								.toString());

					} else {

						// Non-player senders get no coordinates and no hint.
						sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + "'" + chest_name + "'" + ChatColor.GRAY + " (" + found + " " + list_found + ")");

					}

				}

			} else {

				sender.sendMessage(ChatColor.RED + "[CGeo_] Sorry, but there aren't any chests to display right now.");

			}

		} else {

			sender.sendMessage(ChatColor.RED + "[CGeo_] Sorry, but there aren't any chests to display right now.");

		}

	}

	public String p(String s) {

		return pl.Misc.p(s);

	}

	private String jsonEscape(String s) {

		StringBuilder sb = new StringBuilder();

		for (char c : s.toCharArray()) {

			if (c == '"' || c == '\\') {

				sb.append('\\').append(c);

			} else if (c < 0x20) {

				sb.append(String.format("\\u%04x", (int) c));

			} else {

				sb.append(c);

			}

		}

		return sb.toString();

	}

}
