// The example host: starts the server stand-in on the current folder, with the WorldGuard stand-in
// and, as the arguments name them, PlotMe's or PlotSquared's, loads and enables the plug-in jars in
// plugins/, and reads console commands from standard input until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StartServer {
	public static void main(String[] args) throws Exception {
		final Server server = new Server(new File("."));
		server.createWorld();
		PluginManager manager = server.getPluginManager();
		manager.addPlugin("WorldGuard", new WorldGuardPlugin(), Collections.<String>emptySet());
		for (String name : args) {
			manager.addPlugin(name, new JavaPlugin(), Collections.<String>emptySet());
		}
		manager.loadPlugins(new File("plugins"));
		for (Plugin plugin : manager.getPlugins()) {
			manager.enablePlugin(plugin);
		}
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				synchronized (server) {
					server.tick();
				}
			}
		}, 50, 50);
		System.out.println("Done. Type a command, or stop.");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
			if (!line.trim().isEmpty()) {
				synchronized (server) {
					server.dispatchCommand(server.getConsoleSender(), line);
				}
			}
		}
		synchronized (server) {
			manager.disablePlugins();
		}
	}
}
