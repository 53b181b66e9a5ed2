/*
 * Drives the biome and painting tools through events in a Scene built for one part and one
 * protection setup. It then checks the block's biome, the painting's art, the text that Scene.name
 * and Scene.lastMessage give for the player, and whether events come back cancelled. Right and
 * left clicks step forward and back through Biome.values() in declared order, and sneaking with a
 * blaze rod turns the clicks into paste and copy. Ownership is tested with a stranger, with plot
 * bypass holders and, for paintings, with a listener that cancels breaks before the tool sees
 * them.
 */
package metacycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.worldcretornica.plotme.PlotManager;

import org.bukkit.Art;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Jobs 6 and 7: the biome tools, row by row BiomeCycler of 001, 002 and 003 (in plot worlds and
 * elsewhere), BiomeCyclerNoPlotMe of 001 and 002, and BiomeCyclerPlotSquared; and the painting
 * tool, entityPainting and PaintingCyclerPlotSquared.
 */
class BiomePaintingTest {
	/**
	 * Taken in declared order, so index 0 and the last index are the two ends where the cycle has
	 * to wrap.
	 */
	private static final Biome[] BIOMES = Biome.values();

	@ParameterizedTest
	@CsvSource({ "001, PlotMe", "001, PlotMe+WorldGuard", "002, PlotMe", "002, PlotMe+WorldGuard", "003, WorldGuard", "001, WorldGuard",
			"002, WorldGuard", "003, PlotSquared", "003, PlotSquared+WorldGuard" })
	void biomeToolsStepCopyAndPasteTheBiome(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player player = scene.owner("steve");
		player.setItemInHand(new ItemStack(Material.GHAST_TEAR));
		// The target starts as PLAINS: one right click gives HELL and one left click brings PLAINS
		// back, so HELL follows PLAINS in Biome's order.
		Block block = scene.target(2, 0);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(Biome.HELL, block.getBiome());
		// The section sign opens a colour code, and the new biome's name follows it at the start
		// of the tool's name.
		assertTrue(Scene.name(player).startsWith("\u00a76HELL"), Scene.name(player));
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals(Biome.PLAINS, block.getBiome());
		// The cycle wraps at the last biome, both ways, and steps back from the second to the first.
		block.setBiome(BIOMES[BIOMES.length - 1]);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(BIOMES[0], block.getBiome());
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals(BIOMES[BIOMES.length - 1], block.getBiome());
		block.setBiome(BIOMES[1]);
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals(BIOMES[0], block.getBiome());

		player.setItemInHand(new ItemStack(Material.BLAZE_ROD));
		// Sneaking with the blaze rod makes a right click paste and a left click copy, as the
		// steps below show.
		player.setSneaking(true);
		block.setBiome(Biome.DESERT);
		// Before any copy a paste leaves the biome.
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(Biome.DESERT, block.getBiome());
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals("\u00a73You have copied the biome: DESERT", Scene.lastMessage(player));
		// The copy is read back from data.yml.
		scene.reload();
		// Set to something else so that the paste after the reload has to visibly bring DESERT
		// back.
		block.setBiome(Biome.PLAINS);
		scene.click(player, Action.RIGHT_CLICK_BLOCK);
		assertEquals(Biome.DESERT, block.getBiome());
		// PluginManager.callEvent logs a handler's exception instead of throwing it, so the
		// assertions above would not show such a failure on their own.
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "001, PlotMe", "001, WorldGuard", "002, PlotMe", "002, WorldGuard", "003, WorldGuard", "003, PlotSquared" })
	void aStrangersBiomeClickChangesNothing(String part, String kind) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player owner = scene.owner("steve");
		// A longer name on the allowed list is not the stranger's.
		if (kind.equals(Scene.PLOTME)) {
			PlotManager.getPlotById(owner, "0;0").addAllowed("alexander");
		}
		Player stranger = scene.player("alex");
		// Given the use permission so that the refusal below tests ownership and not the
		// permission.
		stranger.addAttachment(null, "metacycler.use", true);
		stranger.setItemInHand(new ItemStack(Material.GHAST_TEAR));
		Block block = scene.target(2, 0);
		scene.click(stranger, Action.RIGHT_CLICK_BLOCK);
		assertEquals(Biome.PLAINS, block.getBiome());
		// Either wording passes: the plot plug-in's message or the WorldGuard region message,
		// depending on the row.
		assertTrue(Scene.lastMessage(stranger).matches("\u00a7c(This is eithe not your plot or your not added to it.|You can not edit this region)"), Scene.lastMessage(stranger));
	}

	@ParameterizedTest
	@CsvSource({ "001", "002" })
	void aPlotBypassHoldersBiomeClickStepsOnceOnHisPlotAndAnothers(String part) throws Exception {
		Scene scene = Scene.start(part, Scene.PLOTME);
		Block block = scene.target(2, 0);
		// The owner and then the stranger click the same block. With the bypass, each click steps
		// once and sends no message, so PLAINS goes to HELL and then to SKY.
		for (Player player : List.of(scene.owner("steve"), scene.player("alex"))) {
			player.addAttachment(null, "metacycler.plotbypass", true);
			player.setItemInHand(new ItemStack(Material.GHAST_TEAR));
			scene.click(player, Action.RIGHT_CLICK_BLOCK);
			assertEquals(List.of(), player.getReceivedMessages());
		}
		assertEquals(Biome.SKY, block.getBiome());
	}

	/** A protection plug-in that refuses every break before the others see it. */
	public static class Refusal implements Listener {
		/**
		 * LOWEST is the first EventPriority, so PluginManager.callEvent sorts this handler ahead
		 * of the tool's, and the tool sees the event already cancelled.
		 */
		@EventHandler(priority = EventPriority.LOWEST)
		public void refuse(HangingBreakByEntityEvent e) {
			e.setCancelled(true);
		}
	}

	@ParameterizedTest
	@CsvSource({ "002, PlotMe, false", "002, PlotMe+WorldGuard, false", "002, WorldGuard, false", "003, PlotSquared, false", "003, PlotSquared, true",
			"003, PlotSquared+WorldGuard, false" })
	void theStickStepsAPaintingsArt(String part, String kind, boolean op) throws Exception {
		Scene scene = Scene.start(part, kind);
		Player player = scene.owner("steve");
		// Run both with and without op. The false rows show that the owner needs no op, and the
		// true PlotSquared row shows that op does not stop the step.
		player.setOp(op);
		scene.target(1, 0);
		Painting painting = (Painting) scene.world.spawnEntity(new Location(scene.world, 0.5, 65, 2.5), EntityType.PAINTING);
		painting.setArt(Art.BOMB);
		// The painting is handed to the event directly, so it needs no aiming. A right click steps
		// BOMB to PLANT, and the tool name then shows the new art's number, 5.
		scene.call(new PlayerInteractEntityEvent(player, painting));
		assertEquals(Art.PLANT, painting.getArt());
		assertEquals("\u00a73PAINTING:5", Scene.name(player));
		// A break by the tool comes back cancelled and steps the art back instead, from PLANT to
		// BOMB, number 4.
		assertTrue(scene.call(new HangingBreakByEntityEvent(painting, player)).isCancelled());
		assertEquals(Art.BOMB, painting.getArt());
		assertEquals("\u00a73PAINTING:4", Scene.name(player));
		// The art wraps at the last one, both ways.
		painting.setArt(Art.DONKEYKONG);
		scene.call(new PlayerInteractEntityEvent(player, painting));
		assertEquals(Art.KEBAB, painting.getArt());
		scene.call(new HangingBreakByEntityEvent(painting, player));
		assertEquals(Art.DONKEYKONG, painting.getArt());

		Player stranger = scene.player("alex");
		// A stranger's right click leaves the art as it was.
		scene.call(new PlayerInteractEntityEvent(stranger, painting));
		assertEquals(Art.DONKEYKONG, painting.getArt());
		// A break that a protection plug-in refused stays refused.
		scene.server.getPluginManager().registerEvents(new Refusal(), scene.worldGuard);
		assertTrue(scene.call(new HangingBreakByEntityEvent(painting, stranger)).isCancelled());
		scene.assertNoErrors();
	}
}
