// Stand-in for the game server's API (not the real one): a plug-in as the server sees it.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();
}
