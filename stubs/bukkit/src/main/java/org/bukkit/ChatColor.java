// Stand-in for Bukkit's ChatColor: the colours the plugin uses, each its "§" code.
package org.bukkit;

public enum ChatColor {

	AQUA('b'), GRAY('7'), RED('c'), GOLD('6'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

}
