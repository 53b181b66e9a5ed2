// Stand-in for PlotSquared (not the real one): plot worlds cut into square plots with roads between
// them. getPlot answers the plot at a location, claimed or not, and null on a road or outside
// plot worlds.
package com.intellectualcrafters.plot.api;

import java.util.HashMap;
import java.util.Map;

import com.intellectualcrafters.plot.object.Plot;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class PlotAPI {
	private static final Map<World, int[]> plotWorlds = new HashMap<World, int[]>();
	private static final Map<World, Map<String, Plot>> plots = new HashMap<World, Map<String, Plot>>();

	public PlotAPI(JavaPlugin plugin) {
	}

	/** Makes the world a plot world: plots of plotSize blocks square, roads of roadWidth between. */
	public static void addPlotWorld(World world, int plotSize, int roadWidth) {
		plotWorlds.put(world, new int[] { plotSize, roadWidth });
		plots.put(world, new HashMap<String, Plot>());
	}

	public boolean isPlotWorld(World world) {
		return plotWorlds.containsKey(world);
	}

	public Plot getPlot(Location location) {
		int[] grid = plotWorlds.get(location.getWorld());
		if (grid == null) {
			return null;
		}
		int cell = grid[0] + grid[1];
		if (Math.floorMod(location.getBlockX(), cell) >= grid[0] || Math.floorMod(location.getBlockZ(), cell) >= grid[0]) {
			return null;
		}
		String id = Math.floorDiv(location.getBlockX(), cell) + ";" + Math.floorDiv(location.getBlockZ(), cell);
		return plots.get(location.getWorld()).computeIfAbsent(id, key -> new Plot());
	}
}
