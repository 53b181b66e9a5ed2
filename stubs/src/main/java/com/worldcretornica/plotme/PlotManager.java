// Stand-in for PlotMe (not the real one): plot worlds cut into square plots with roads between
// them, and the plots claimed there. A plot id is "x;z" of the plot's place in the grid; on a road,
// or outside plot worlds, it is "" (the literal, which callers test with !=).
package com.worldcretornica.plotme;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlotManager {
	private static final Map<World, int[]> plotWorlds = new HashMap<World, int[]>();
	private static final Map<World, Map<String, Plot>> claimed = new HashMap<World, Map<String, Plot>>();

	/** Makes the world a plot world: plots of plotSize blocks square, roads of roadWidth between. */
	public static void addPlotWorld(World world, int plotSize, int roadWidth) {
		plotWorlds.put(world, new int[] { plotSize, roadWidth });
		claimed.put(world, new HashMap<String, Plot>());
	}

	public static Plot claimPlot(World world, String id, String owner) {
		Plot plot = new Plot(owner);
		claimed.get(world).put(id, plot);
		return plot;
	}

	public static boolean isPlotWorld(Block block) {
		return plotWorlds.containsKey(block.getWorld());
	}

	public static boolean isPlotWorld(Player player) {
		return plotWorlds.containsKey(player.getWorld());
	}

	public static String getPlotId(Location location) {
		int[] grid = plotWorlds.get(location.getWorld());
		if (grid == null) {
			return "";
		}
		int cell = grid[0] + grid[1];
		if (Math.floorMod(location.getBlockX(), cell) >= grid[0] || Math.floorMod(location.getBlockZ(), cell) >= grid[0]) {
			return "";
		}
		return Math.floorDiv(location.getBlockX(), cell) + ";" + Math.floorDiv(location.getBlockZ(), cell);
	}

	/** The claimed plot with this id in the player's world, or null. */
	public static Plot getPlotById(Player player, String id) {
		Map<String, Plot> plots = claimed.get(player.getWorld());
		return plots == null ? null : plots.get(id);
	}

	/** True while nobody has claimed the plot. */
	public static boolean isPlotAvailable(String id, Player player) {
		return getPlotById(player, id) == null;
	}
}
