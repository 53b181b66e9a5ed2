// Stand-in for the game server's API (not the real one): the base of a plug-in. The server gives
// it its name, its data folder plugins/<name> and the commands its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private Set<String> commands;
	private boolean enabled;

	/** Called by the server's plug-in manager when it loads the plug-in. */
	public final void initialize(Server server, String name, File dataFolder, Set<String> commands) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.commands = commands;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The labels of the commands this plug-in declares, lower case. */
	public Set<String> getCommands() {
		return commands;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Called by the server's plug-in manager; turning on runs onEnable, turning off onDisable. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
