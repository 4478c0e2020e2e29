// Stand-in for Bukkit's BookMeta.
package org.bukkit.inventory.meta;

/**
 * Declares only some of Bukkit's BookMeta methods.
 */
public interface BookMeta extends ItemMeta {

	void setAuthor(String author);

	boolean setTitle(String title);

	void addPage(String... pages);

	boolean hasAuthor();

	boolean hasTitle();

	String getAuthor();

	String getTitle();

}
