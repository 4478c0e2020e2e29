// Stand-in for Bukkit's Permission: a named permission.
package org.bukkit.permissions;

public class Permission {

	private final String name;

	public Permission(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
