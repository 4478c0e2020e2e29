package me.GarriVik.CGeo_;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class Config {
    public static CGeo_ pl;

    /**
     * Each construction overwrites the static pl shared by all instances.
     */
    public  Config(CGeo_ instance) {
        pl = instance;
    }

    public boolean CGhasPermission(Player p, Permission perm) {
        return (p.hasPermission(perm));
    }
}
