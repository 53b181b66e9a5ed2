// Stand-in for the game server's API (not the real one): loads plug-in jars (each in a class loader
// of its own, reading its plugin.yml), enables and disables them, and hands each event to every
// registered handler whose parameter type matches, in priority order. A handler's exception is
// logged, as the server does, and the next handler runs.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Loads every jar in the folder, in name order. */
	public Plugin[] loadPlugins(File directory) throws Exception {
		List<Plugin> loaded = new ArrayList<Plugin>();
		File[] jars = directory.listFiles((dir, file) -> file.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				// A jar that fails to load throws out of this loop, so later jars are not loaded.
				// The server logs the failure and goes on.
				loaded.add(loadPlugin(jar));
			}
		}
		return loaded.toArray(new Plugin[0]);
	}

	@SuppressWarnings("unchecked")
	public Plugin loadPlugin(File jar) throws Exception {
		Map<String, Object> description;
		try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
			description = (Map<String, Object>) new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Set<String> commands = new LinkedHashSet<String>();
		if (description.get("commands") instanceof Map) {
			for (Object command : ((Map<Object, Object>) description.get("commands")).keySet()) {
				commands.add(command.toString().toLowerCase());
			}
		}
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, PluginManager.class.getClassLoader());
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		return addPlugin(name, plugin, commands);
	}

	/** Adds a plug-in that runs inside the server itself, as the stand-ins of other plug-ins do. */
	public Plugin addPlugin(String name, JavaPlugin plugin, Set<String> commands) {
		plugin.initialize(server, name, new File(server.getWorldContainer(), "plugins/" + name), commands);
		plugins.add(plugin);
		return plugin;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public boolean isPluginEnabled(String name) {
		Plugin plugin = getPlugin(name);
		return plugin != null && plugin.isEnabled();
	}

	public void enablePlugin(Plugin plugin) {
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
		}
	}

	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
		handlers.removeIf(handler -> handler.plugin == plugin);
	}

	public void disablePlugins() {
		// Disables plug-ins in load order, whereas the server disables them in reverse order.
		for (JavaPlugin plugin : plugins) {
			disablePlugin(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	public void callEvent(Event event) {
		List<Handler> matching = new ArrayList<Handler>();
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				matching.add(handler);
			}
		}
		matching.sort(Comparator.comparing(handler -> handler.method.getAnnotation(EventHandler.class).priority()));
		// Every matching handler gets the event, cancelled or not. The server skips handlers
		// marked ignoreCancelled once the event is cancelled.
		for (Handler handler : matching) {
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
