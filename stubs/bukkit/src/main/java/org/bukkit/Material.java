// Stand-in for Bukkit's Material: the block and item types the plugin uses.
package org.bukkit;

public enum Material {
	AIR, BEDROCK, CHEST, SIGN, SIGN_POST, WALL_SIGN, BLAZE_ROD, WRITTEN_BOOK
}
