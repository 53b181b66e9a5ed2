// Stand-in for WorldGuard (not the real one): the regions of one world.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.List;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final List<ProtectedRegion> regions = new ArrayList<ProtectedRegion>();

	/**
	 * Keeps both regions on a repeated id, unlike WorldGuard, which replaces the old one.
	 */
	public void addRegion(ProtectedRegion region) {
		regions.add(region);
	}

	public ApplicableRegionSet getApplicableRegions(Vector point) {
		List<ProtectedRegion> applicable = new ArrayList<ProtectedRegion>();
		for (ProtectedRegion region : regions) {
			if (region.contains(point)) {
				applicable.add(region);
			}
		}
		return new ApplicableRegionSet(applicable);
	}
}
