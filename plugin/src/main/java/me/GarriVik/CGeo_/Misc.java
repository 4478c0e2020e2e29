/*
 * Shared helpers: builds the found-log book page for a chest, parses config integers, and turns $
 * or & colour markers into section-sign colour codes.
 */
package me.GarriVik.CGeo_;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class Misc {

	public CGeo_ pl;

	public Misc(CGeo_ instance) {

		pl = instance;

	}

	// Fills the book with the list of players who found the chest
	public ItemStack CGmodifyEmptyBook(ItemStack book, String chest_name) {

		BookMeta bm = (BookMeta) book.getItemMeta();
		List<String> found = pl.getConfig().getStringList("found." + chest_name);
		String book_log_str = "";

		for (Object o : found) {

			book_log_str += (found.indexOf(o) + 1) + ". " + o + "\n";

		}

		bm.setAuthor(ChatColor.AQUA + "CGeo_");
		bm.setTitle(ChatColor.AQUA + "GeoChest Log");
		// The configured heading is coloured, then §0 switches back to black before the numbered
		// player list starts.
		bm.addPage(parseColors(pl.getConfig().getString("log_who_found")) + "§0" + "\n\n" + book_log_str);

		book.setItemMeta(bm);

		return book;

	}

	public int I(String s) {

		// Signed text such as "-5" parses; any other non-digit text throws NumberFormatException.
		return Integer.parseInt(s);

	}

	public static String parseColors(String s) {

		return s.replace("$", "§");

	}

	public String p(String s) {

		return s.replace("&", "§");

	}

}
