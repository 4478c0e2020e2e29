// Stand-in for Bukkit's MaterialData: what a block state's setData takes.
package org.bukkit.material;

public class MaterialData {
}
