// Stand-in for WorldGuard (not the real one): the plug-in keeps a region manager per world and
// answers who may build from the regions at a point.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();

	public LocalPlayer wrapPlayer(Player player) {
		return new LocalPlayer(player.getName());
	}

	public RegionManager getRegionManager(World world) {
		return managers.computeIfAbsent(world, key -> new RegionManager());
	}

	public boolean canBuild(Player player, Block block) {
		return getRegionManager(block.getWorld()).getApplicableRegions(BukkitUtil.toVector(block)).canBuild(wrapPlayer(player));
	}

	public boolean canBuild(Player player, Location location) {
		return getRegionManager(location.getWorld()).getApplicableRegions(BukkitUtil.toVector(location)).canBuild(wrapPlayer(player));
	}
}
