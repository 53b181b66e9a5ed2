// Stand-in for WorldGuard (not the real one): the regions at one point. Outside every region anyone
// builds; inside, a player builds who owns or is a member of each region there.
package com.sk89q.worldguard.protection;

import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet {
	private final List<ProtectedRegion> regions;

	public ApplicableRegionSet(List<ProtectedRegion> regions) {
		this.regions = regions;
	}

	public boolean canBuild(LocalPlayer player) {
		return isMemberOfAll(player);
	}

	/** Owners count as members. */
	public boolean isMemberOfAll(LocalPlayer player) {
		for (ProtectedRegion region : regions) {
			if (!region.getOwners().contains(player.getName()) && !region.getMembers().contains(player.getName())) {
				return false;
			}
		}
		return true;
	}

	public boolean isOwnerOfAll(LocalPlayer player) {
		for (ProtectedRegion region : regions) {
			if (!region.getOwners().contains(player.getName())) {
				return false;
			}
		}
		return true;
	}
}
