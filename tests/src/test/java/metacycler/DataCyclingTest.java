/*
 * Drives the data-value tools through clicks and hotbar scrolls in a Scene for each part and
 * protection setup. It checks the target block's id and data, the tool name, the last message and
 * whether events come back cancelled. A right click steps the data value up and a left click steps
 * it down, wrapping between 0 and 15. Sneaking turns the clicks into paste and copy, and a
 * sneaking scroll steps the block in sight. Further tests cover refusals for strangers, roads and
 * blacklisted ids, and the plot, WorldGuard and blacklist bypass permissions.
 */
package metacycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.worldcretornica.plotme.PlotManager;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 3 to 5: the data-value tools. Each row is one piece of code: MetaCycler.Cycler of 001, 002,
 * 004 and 005 (in plot worlds and elsewhere), MetaCyclerNoPlotMe of 002 (as 003 creates it), 004
 * and 005, MetaCyclerPlotMe and MetaCyclerPlotSquared (in plot worlds and elsewhere).
 */
class DataCyclingTest {
	/**
	 * Each row splits into part and kind. The cast to Object[] spreads the pair as two arguments
	 * instead of passing the array as one.
	 */
	static Stream<Arguments> cyclers() {
		return Stream.of("001, PlotMe", "002, PlotMe", "004, PlotMe", "005, PlotMe", "001, PlotMe+WorldGuard", "002, PlotMe+WorldGuard",
				"004, PlotMe+WorldGuard", "005, PlotMe+WorldGuard", "003, WorldGuard", "004, WorldGuard", "005, WorldGuard", "003, PlotMe",
				"003, PlotMe+WorldGuard", "003, PlotSquared", "003, PlotSquared+WorldGuard").map(row -> Arguments.of((Object[]) row.split(", ")));
	}

	@ParameterizedTest
	@MethodSource("cyclers")
	void clicksStepTheDataValueAndNameTheTool(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player player = scene.owner("steve");
		// Wool with data 3. A right click steps it to 4 and names the tool id:data after the
		// colour code; a left click goes back to 3, and a right click into the air steps it to 4
		// again.
		Block wool = scene.target(35, 3);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(4, wool.getData());
		assertEquals("\u00a7335:4", Scene.name(player));
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals(3, wool.getData());
		scene.click(player, Action.RIGHT_CLICK_AIR);
		assertEquals(4, wool.getData());
		// The glass bottle works as a tool too. From 15 a right click wraps to 0, and a left click
		// from 0 wraps back to 15.
		player.setItemInHand(new ItemStack(Material.GLASS_BOTTLE));
		wool.setData((byte) 15);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(0, wool.getData());
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals(15, wool.getData());
		scene.assertNoErrors();

		scene.world.spawnEntity(new Location(scene.world, 0.5, 65, 2), EntityType.PIG);
		assertTrue(scene.click(player, Action.RIGHT_CLICK_AIR).isCancelled());
	}

	@ParameterizedTest
	@MethodSource("cyclers")
	void sneakClicksCopyAndPasteIdAndData(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player player = scene.owner("steve");
		// Without creative mode the paste is refused, as pasteIsForCreativeOnly shows.
		player.setGameMode(GameMode.CREATIVE);
		player.setSneaking(true);
		Block wool = scene.target(35, 3);
		// Before any copy a paste leaves the block.
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(35, wool.getTypeId());
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertTrue(Scene.lastMessage(player).contains("You have copied the block+meta value: \u00a7c35:3"), Scene.lastMessage(player));
		// The copy is read back from data.yml.
		scene.reload();
		// Stone, id 1, so the paste has to change both the id and the data to the copied 35:3.
		Block stone = scene.target(1, 0);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(35, stone.getTypeId());
		assertEquals(3, stone.getData());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "004, PlotMe", "004, WorldGuard", "003, PlotMe", "003, PlotSquared" })
	void sneakScrollStepsTheBlockInSightAndKeepsTheToolHeld(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player player = scene.owner("steve");
		player.setSneaking(true);
		// Both scroll events below start from held slot 4, where the stick is.
		player.getInventory().setHeldItemSlot(4);
		player.setItemInHand(new ItemStack(Material.STICK));
		Block wool = scene.target(35, 3);
		// Scrolling to the lower slot 3 steps the data up, from 3 to 4. The event comes back
		// cancelled, so slot 4 stays held. Scrolling to 5 then steps it back to 3.
		assertTrue(scene.call(new PlayerItemHeldEvent(player, 4, 3)).isCancelled());
		assertEquals(4, wool.getData());
		assertEquals("\u00a7335:4", Scene.name(player));
		scene.call(new PlayerItemHeldEvent(player, 4, 5));
		assertEquals(3, wool.getData());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "001, PlotMe", "002, PlotMe", "004, PlotMe", "005, PlotMe", "003, WorldGuard", "004, WorldGuard", "005, WorldGuard",
			"003, PlotMe", "003, PlotSquared" })
	void strangersRoadsAndBlacklistedBlocksAreRefused(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player owner = scene.owner("steve");
		Player stranger = scene.player("alex");
		// Given the use permission so that the refusal below comes from ownership and not from the
		// permission.
		stranger.addAttachment(null, "metacycler.use", true);
		Block wool = scene.target(35, 3);
		// A longer name on the allowed list is not the stranger's.
		if (kind.equals(Scene.PLOTME)) {
			PlotManager.getPlotById(owner, "0;0").addAllowed("alexander");
		}
		scene.click(stranger, Action.RIGHT_CLICK_BLOCK);
		assertEquals(3, wool.getData());
		// The pattern accepts both spellings of the plot message as well as the WorldGuard region
		// message.
		assertTrue(Scene.lastMessage(stranger).matches("\u00a7c(This is eithe?r? not your plot or your not added to it.|You can not edit this region)"), Scene.lastMessage(stranger));

		// Allowed, added, trusted or a member, or with the WorldGuard bypass, the stranger may.
		if (kind.equals(Scene.PLOTME)) {
			PlotManager.getPlotById(owner, "0;0").addAllowed("alex");
		} else if (kind.equals(Scene.PLOTSQUARED)) {
			// PlotSquared trusts by player UUID, so the stranger's id goes into the trusted set of
			// the plot found from the wool's location.
			new PlotAPI(null).getPlot(wool.getLocation()).trusted.add(stranger.getUniqueId());
		} else {
			stranger.addAttachment(null, "metacycler.wgbypass", true);
		}
		scene.click(stranger, Action.RIGHT_CLICK_BLOCK);
		assertEquals(4, wool.getData());

		// Only plot worlds have a road to refuse, so the WorldGuard rows skip this part.
		if (!kind.equals(Scene.WORLDGUARD)) {
			Block road = scene.world.getBlockAt(11, 65, 3);
			road.setTypeIdAndData(35, (byte) 3, false);
			owner.teleport(new Location(scene.world, 11.5, 64, 0.5));
			scene.click(owner, Action.RIGHT_CLICK_BLOCK);
			assertEquals(3, road.getData());
			assertTrue(Scene.lastMessage(owner).matches("\u00a7cYou can't edit (a street.|the road!)"), Scene.lastMessage(owner));
			// Ops may edit anywhere in a plot world.
			owner.setOp(true);
			scene.click(owner, Action.RIGHT_CLICK_BLOCK);
			assertEquals(4, road.getData());
			owner.setOp(false);
			// Back at the start position for the blacklist check below.
			owner.teleport(new Location(scene.world, 0.5, 64, 0.5));
		}

		// Id 175 is blacklisted: the right click is cancelled, the data stays 0 and the message
		// names the id. With the bypass permission the same click steps it to 1.
		Block plant = scene.target(175, 0);
		PlayerInteractEvent click = scene.click(owner, Action.RIGHT_CLICK_BLOCK);
		assertEquals(0, plant.getData());
		assertTrue(click.isCancelled());
		assertEquals("\u00a7cSorry, the block id 175 is not allowed to be changed!", Scene.lastMessage(owner));
		// The PlotSquared row checks a differently named bypass permission.
		owner.addAttachment(null, kind.equals(Scene.PLOTSQUARED) ? "metacycler.plugin.blacklist.bypass" : "metacycler.blacklist.bypass", true);
		scene.click(owner, Action.RIGHT_CLICK_BLOCK);
		assertEquals(1, plant.getData());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "001, PlotMe", "002, PlotMe", "004, PlotMe", "005, PlotMe", "003, PlotMe", "003, PlotSquared" })
	void aPlotBypassHolderStepsOnceOnHisPlotAndAnothers(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Block wool = scene.target(35, 3);
		for (Player player : List.of(scene.owner("steve"), scene.player("alex"))) {
			player.addAttachment(null, "metacycler.plotbypass", true);
			scene.click(player, Action.RIGHT_CLICK_BLOCK);
			assertEquals(List.of(), player.getReceivedMessages());
		}
		// Each bypass click steps once without a message, so the two clicks take the wool from 3
		// to 5.
		assertEquals(5, wool.getData());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@ValueSource(strings = { "002", "004", "005" })
	void withoutWorldGuardClicksAndScrollsRaiseNoErrors(String part) throws Exception {
		Scene scene = Scene.start(part, Scene.ALONE);
		Player player = scene.player("steve");
		// Without WorldGuard, the click and the scroll from slot 0 to 1 leave the wool at 3 and
		// must log no error.
		Block wool = scene.target(35, 3);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		scene.call(new PlayerItemHeldEvent(player, 0, 1));
		assertEquals(3, wool.getData());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@ValueSource(strings = { "001", "004" })
	void pasteIsForCreativeOnly(String part) throws Exception {
		Scene scene = Scene.start(part, Scene.PLOTME);
		Player player = scene.owner("steve");
		player.setSneaking(true);
		Block wool = scene.target(35, 3);
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		scene.target(1, 0);
		// The player was never put in creative mode, so the paste onto stone leaves id 1 and the
		// last message is the creative-only refusal.
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(1, wool.getTypeId());
		assertEquals("\u00a7cYou can only copy|paste blocks in Creative mode!", Scene.lastMessage(player));
	}
}
