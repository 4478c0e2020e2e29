// Stand-in for the item meta of a Bukkit server: a display name and lore, and a book's title, author and pages.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.meta.BookMeta;

public class StandInMeta implements BookMeta {

	private String name, title, author;
	private List<String> lore;
	private final List<String> pages = new ArrayList<String>();

	public StandInMeta copy() {
		StandInMeta m = new StandInMeta();
		m.name = name;
		m.title = title;
		m.author = author;
		m.setLore(lore);
		m.pages.addAll(pages);
		return m;
	}

	public String getDisplayName() {
		return name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * This setter always returns true, with no length limit like the one Bukkit's setTitle has.
	 */
	public boolean setTitle(String title) {
		this.title = title;
		return true;
	}

	/**
	 * This adds every page, with no cap on page count or length like Bukkit's.
	 */
	public void addPage(String... pages) {
		Collections.addAll(this.pages, pages);
	}

	public boolean hasAuthor() {
		return author != null;
	}

	public boolean hasTitle() {
		return title != null;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	private List<Object> fields() {
		return Arrays.<Object>asList(name, lore, title, author, pages);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInMeta && fields().equals(((StandInMeta) o).fields());
	}

	@Override
	public int hashCode() {
		return fields().hashCode();
	}

	// One line: a page's line breaks show as "\n".
	@Override
	public String toString() {
		String s = (name == null ? "" : " name=" + name) + (lore == null ? "" : " lore=" + lore);
		s += (title == null ? "" : " title=" + title) + (author == null ? "" : " author=" + author);
		return s + (pages.isEmpty() ? "" : " pages=" + pages.toString().replace("\n", "\\n"));
	}

}
