package metacycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.worldcretornica.plotme.PlotManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server stand-in in the test's working folder, with one part's plug-in jar in plugins/, the
 * WorldGuard stand-in and, by kind, PlotMe's or PlotSquared's, started as a server starts them.
 * With a plot plug-in the world is its plot world: plots of 10 blocks, roads of 3, so plot 0;0
 * holds x and z 0 to 9 and x 10 to 12 is road; a kind that ends in +WorldGuard, such as
 * "PlotMe+WorldGuard", loads the plot plug-in but leaves the world a plain one; "Alone" loads no other plug-in.
 */
class Scene {
	static final String PLOTME = "PlotMe", PLOTSQUARED = "PlotSquared", WORLDGUARD = "WorldGuard", ELSEWHERE = "+WorldGuard", ALONE = "Alone";
	private static Handler logged;
	final String kind;
	final Server server;
	final World world;
	final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
	final List<LogRecord> errors = new ArrayList<LogRecord>();
	final String output;

	static Scene start(String part, String kind) throws Exception {
		return start(part, kind, true);
	}

	/** A fresh start first empties plugins/, data folder and all. */
	static Scene start(String part, String kind, boolean fresh) throws Exception {
		Path plugins = Path.of("plugins");
		if (fresh && Files.exists(plugins)) {
			try (Stream<Path> files = Files.walk(plugins)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(plugins);
		try (Stream<Path> jars = Files.list(plugins)) {
			for (Path jar : (Iterable<Path>) jars.filter(file -> file.toString().endsWith(".jar"))::iterator) {
				Files.delete(jar);
			}
		}
		Path jar = Path.of(System.getProperty("parts.dir"), part + "_gallatec", "target", part + "_gallatec.jar");
		Files.copy(jar, plugins.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		return new Scene(kind);
	}

	private Scene(String kind) throws Exception {
		this.kind = kind;
		server = new Server(new File("."));
		world = server.createWorld();
		if (!kind.equals(ALONE)) {
			server.getPluginManager().addPlugin(WORLDGUARD, worldGuard, Set.of());
		}
		if (kind.startsWith(PLOTME)) {
			server.getPluginManager().addPlugin(PLOTME, new JavaPlugin(), Set.of());
		}
		if (kind.startsWith(PLOTSQUARED)) {
			server.getPluginManager().addPlugin(PLOTSQUARED, new JavaPlugin(), Set.of());
		}
		if (kind.equals(PLOTME)) {
			PlotManager.addPlotWorld(world, 10, 3);
		}
		if (kind.equals(PLOTSQUARED)) {
			PlotAPI.addPlotWorld(world, 10, 3);
		}
		server.getLogger().removeHandler(logged);
		logged = new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE) {
					errors.add(record);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		server.getLogger().addHandler(logged);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			server.getPluginManager().loadPlugins(new File("plugins"));
			for (Plugin plugin : server.getPluginManager().getPlugins()) {
				server.getPluginManager().enablePlugin(plugin);
			}
		} finally {
			System.setOut(out);
		}
		output = printed.toString();
	}

	/** A player at the plot's corner, eyes at y 65.62, looking along +z at the block (0, 65, 3), the stick in hand. */
	Player player(String name) {
		Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
		player.setItemInHand(new ItemStack(Material.STICK));
		return player;
	}

	/** A player who may edit where players stand: owner of plot 0;0, or member of a WorldGuard region there with metacycler.use. */
	Player owner(String name) {
		Player player = player(name);
		if (kind.equals(PLOTME)) {
			PlotManager.claimPlot(world, "0;0", name);
		} else if (kind.equals(PLOTSQUARED)) {
			new PlotAPI(null).getPlot(player.getLocation()).owner = player.getUniqueId();
		} else {
			region(name);
			player.addAttachment(null, "metacycler.use", true);
		}
		return player;
	}

	/** A WorldGuard region around where players stand, owned by the given name. */
	ProtectedRegion region(String owner) {
		ProtectedRegion region = new ProtectedRegion(owner + "s", new Vector(-5, 0, -5), new Vector(9, 255, 9));
		region.getOwners().add(owner);
		worldGuard.getRegionManager(world).addRegion(region);
		return region;
	}

	/** The block the players look at, set to the given type and data. */
	Block target(int typeId, int data) {
		Block block = world.getBlockAt(0, 65, 3);
		block.setTypeIdAndData(typeId, (byte) data, false);
		return block;
	}

	<T extends Event> T call(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	/** A click; a block click is on the block in sight. */
	PlayerInteractEvent click(Player player, Action action) {
		boolean onBlock = action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK;
		ItemStack hand = player.getItemInHand();
		return call(new PlayerInteractEvent(player, action, hand.getType() == Material.AIR ? null : hand, onBlock ? player.getTargetBlock(null, 10) : null));
	}

	static String name(Player player) {
		return player.getItemInHand().getItemMeta().getDisplayName();
	}

	static String lastMessage(Player player) {
		List<String> messages = player.getReceivedMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	void reload() {
		server.dispatchCommand(server.getConsoleSender(), "metacycler reload");
	}

	String file(String name) throws IOException {
		return Files.readString(Path.of("plugins", "MetaCycler", name));
	}

	void assertNoErrors() {
		assertEquals(List.of(), errors.stream().map(record -> record.getMessage() + ": " + record.getThrown()).toList());
	}
}
