// Stand-in for PlotSquared (not the real one): a plot, its owner (null while unclaimed), the
// players added to it and the players it trusts, by UUID.
package com.intellectualcrafters.plot.object;

import java.util.ArrayList;
import java.util.UUID;

public class Plot {
	public UUID owner;
	public ArrayList<UUID> helpers = new ArrayList<UUID>();
	public ArrayList<UUID> trusted = new ArrayList<UUID>();

	public boolean hasOwner() {
		return owner != null;
	}

	public boolean isAdded(UUID uuid) {
		return helpers.contains(uuid);
	}
}
