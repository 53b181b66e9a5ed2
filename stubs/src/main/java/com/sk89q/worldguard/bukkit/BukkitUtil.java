// Stand-in for WorldGuard (not the real one): turns blocks and locations into points.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.Vector;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class BukkitUtil {
	public static Vector toVector(Block block) {
		return new Vector(block.getX(), block.getY(), block.getZ());
	}

	public static Vector toVector(Location location) {
		return new Vector(location.getX(), location.getY(), location.getZ());
	}
}
