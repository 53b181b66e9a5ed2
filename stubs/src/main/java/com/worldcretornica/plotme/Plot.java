// Stand-in for PlotMe (not the real one): a claimed plot, its owner and the players allowed on it.
package com.worldcretornica.plotme;

import java.util.ArrayList;
import java.util.List;

public class Plot {
	public String owner;
	private final List<String> allowed = new ArrayList<String>();

	public Plot(String owner) {
		this.owner = owner;
	}

	public void addAllowed(String name) {
		allowed.add(name);
	}

	/** The allowed players' names, comma-separated; empty when nobody is allowed. */
	public String getAllowed() {
		return String.join(",", allowed);
	}
}
