// Stand-in for WorldGuard (not the real one): a box of blocks, from min to max inclusive, with its
// owners and members by name.
package com.sk89q.worldguard.protection.regions;

import java.util.HashSet;
import java.util.Set;

import com.sk89q.worldedit.Vector;

public class ProtectedRegion {
	private final Vector min, max;
	private final Set<String> owners = new HashSet<String>();
	private final Set<String> members = new HashSet<String>();

	public ProtectedRegion(String id, Vector min, Vector max) {
		this.min = min;
		this.max = max;
	}

	public Set<String> getOwners() {
		return owners;
	}

	public Set<String> getMembers() {
		return members;
	}

	public boolean contains(Vector point) {
		return Math.floor(point.getX()) >= min.getX() && Math.floor(point.getX()) <= max.getX() && Math.floor(point.getY()) >= min.getY() && Math.floor(point.getY()) <= max.getY() && Math.floor(point.getZ()) >= min.getZ() && Math.floor(point.getZ()) <= max.getZ();
	}
}
