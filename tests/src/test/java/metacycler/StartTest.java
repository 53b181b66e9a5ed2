/*
 * Checks start-up and the reload command in each of parts 001 to 005. Scene captures what enabling
 * printed, so start-up is judged by the printed banner, by whether a Metrics line appears (only
 * for 003), and by the files written under plugins/MetaCycler. A second, non-fresh start over the
 * same folder shows that an edited tools.yml is left untouched. The reload test edits tools.yml
 * and watches a left click with dirt go from allowed to cancelled once an allowed sender reloads.
 */
package metacycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 1, the start, job 2, the reload command, and job 13, 003's statistics, in every part. */
class StartTest {
	@ParameterizedTest
	@CsvSource({ "001, blockwright", "002, exampleauthor", "003, jdoe", "004, plugindev", "005, exampledev" })
	void startWritesTheDefaultsAndLeavesEditedFilesAlone(String part, String author) throws Exception {
		Scene scene = Scene.start(part, Scene.WORLDGUARD);
		assertTrue(scene.output.contains("MetaCycler by " + author + " enabled"), scene.output);
		assertEquals(part.equals("003"), scene.output.contains("[Metrics] MetaCycler"));
		assertTrue(Files.exists(Path.of("plugins", "MetaCycler", "data.yml")));
		// The exact text pins key order and the YAML list style, so any change to the defaults
		// written must change these strings too.
		assertEquals("MetaCycler:\n  mainTool: 280\n  secondaryTool: 374\nBiomeCycler:\n  mainTool: 370\n  secondaryTool: 369\n", scene.file("tools.yml"));
		assertEquals("blacklist:\n- 175\npickblacklist:\n- 17\n", scene.file("blacklist.yml"));
		// The defaults are in force on the first start: a left click with the stick is no break.
		Player player = scene.player("steve");
		assertTrue(scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled());
		// The first server is disabled before the file is edited; the second start keeps plugins/
		// and only replaces the jar, and scene.file still reads that same folder, so the assertion
		// shows the edit survived.
		scene.server.getPluginManager().disablePlugins();

		Files.writeString(Path.of("plugins", "MetaCycler", "tools.yml"), "MetaCycler:\n  mainTool: 3\n");
		Scene.start(part, Scene.WORLDGUARD, false);
		assertEquals("MetaCycler:\n  mainTool: 3\n", scene.file("tools.yml"));
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "001", "002", "003", "004", "005" })
	void reloadTakesInTheEditedFilesForThoseAllowed(String part) throws Exception {
		Scene scene = Scene.start(part, Scene.WORLDGUARD);
		Player player = scene.player("steve");
		player.setItemInHand(new ItemStack(Material.DIRT));
		Files.writeString(Path.of("plugins", "MetaCycler", "tools.yml"), "MetaCycler:\n  mainTool: 3\n");

		// Without metacycler.reload or op the player gets the red refusal, and the left click with
		// dirt stays uncancelled because the edit has not been read.
		scene.server.dispatchCommand(player, "metacycler reload");
		assertEquals("\u00a7cYou don't have permissions to reload the MetaCycler configs", Scene.lastMessage(player));
		assertFalse(scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled());

		// Scene.reload sends the command as the console, which is let through, and only after it
		// is the dirt click cancelled.
		scene.reload();
		assertTrue(scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled());

		player.addAttachment(null, "metacycler.reload", true);
		scene.server.dispatchCommand(player, "metacycler reload");
		assertEquals("\u00a7aAll configs have been reloaded", Scene.lastMessage(player));
		// After the permission is revoked, op alone allows a reload; endsWith ignores the colour
		// prefix, and the count of 2 covers the reload by permission and the one by op.
		player.addAttachment(null, "metacycler.reload", false);
		player.setOp(true);
		scene.server.dispatchCommand(player, "metacycler reload");
		assertEquals(2, player.getReceivedMessages().stream().filter(message -> message.endsWith("All configs have been reloaded")).count());
		scene.assertNoErrors();
	}
}
