package me.gallatec;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands out the YAML files of the plugin's data folder (plugins/MetaCycler) as Config objects.
 */
public class ConfigManager {
	private JavaPlugin plugin;

	public ConfigManager(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Creates the file, empty, when it is missing, and loads it.
	 */
	public Config getNewConfig(String fileName) {
		File file = new File(plugin.getDataFolder(), fileName);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Config(file);
	}
}
