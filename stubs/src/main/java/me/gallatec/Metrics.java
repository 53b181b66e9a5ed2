// Stand-in for the usage-statistics client (not the real one): the statistics server can't be had
// here, so nothing is sent, and start only says so.
package me.gallatec;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		System.out.println("[Metrics] " + plugin.getName() + ": usage statistics started (stand-in, nothing is sent)");
		return true;
	}
}
