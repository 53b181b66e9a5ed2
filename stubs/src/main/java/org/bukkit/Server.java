// Stand-in for the game server (not the real one): makes the worlds, holds the plug-ins, the
// console and the scheduler, and routes commands to the plug-in that declares them.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private long ticks;

	/** A server on the given folder: plug-ins come from its plugins/ and keep their data there. */
	public Server(File folder) {
		this.folder = folder;
		this.pluginManager = new PluginManager(this);
		Bukkit.setServer(this);
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public File getWorldContainer() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World createWorld() {
		return new World();
	}

	/** One tick passes: the scheduled tasks that are due run. */
	public void tick() {
		scheduler.runDueTasks(++ticks);
	}

	/** Hands the command line to the onCommand of the enabled plug-in that declares its label. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin.isEnabled() && plugin instanceof JavaPlugin && ((JavaPlugin) plugin).getCommands().contains(label.toLowerCase())) {
				return ((JavaPlugin) plugin).onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}
}
