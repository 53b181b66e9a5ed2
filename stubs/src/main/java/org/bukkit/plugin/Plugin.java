// Stand-in for the game server's API (not the real one): a plug-in as the server sees it.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {
	String getName();

	Server getServer();

	File getDataFolder();

	boolean isEnabled();

	void onEnable();

	void onDisable();
}
