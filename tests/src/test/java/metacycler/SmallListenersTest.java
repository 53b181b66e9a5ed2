/*
 * Drives the plug-in's smaller listeners by firing Bukkit events by hand through a Scene and
 * checking what each handler changed: the held tool's display name, item names in an inventory,
 * whether an event was cancelled, and the data value of placed blocks and picked items. Each test
 * starts its own Scene, mostly part 002 with only WorldGuard beside it. Each ends with
 * assertNoErrors, so a listener that logs a SEVERE record fails the test even when every assertion
 * held. The parameterized tests run the same steps against 002 and 003 and assert the one outcome
 * where the two parts differ.
 */
package metacycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 8 to 12: blockMessage, blockBreakCancel, blockUseCancel and noEggPort, which every part takes
 * from 002, and blockPlace and NoPlatePress, of 002 and of 003.
 */
class SmallListenersTest {
	/**
	 * Gives an item a display name, the form in which the tool label and the "type:data" names
	 * appear; the changed meta is stored back with setItemMeta, since getItemMeta hands out a
	 * copy.
	 */
	private static ItemStack named(Material type, String name) {
		ItemStack item = new ItemStack(type);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}

	@Test
	void theToolIsLabelledWithTheBlockInSightUntilAnInventoryResetsIt() throws Exception {
		Scene scene = Scene.start("002", Scene.WORLDGUARD);
		Player player = scene.player("steve");
		scene.target(35, 3);
		// A move whose from and to are equal still reaches the listener, which reads the block in
		// sight, (0, 65, 3), and writes "35:3" onto the stick, prefixed with the § colour code.
		scene.call(new PlayerMoveEvent(player, player.getLocation(), player.getLocation()));
		assertEquals("\u00a7335:3", Scene.name(player));

		ItemStack cursor = named(Material.STICK, "35:3");
		// A click in a 27-slot view with a named stick on the cursor clears that name; opening
		// such a view likewise clears the name on the glass bottle in slot 2.
		scene.call(new InventoryClickEvent(new InventoryView(new Inventory(null, 27), player.getInventory()), cursor));
		assertNull(cursor.getItemMeta().getDisplayName());
		player.getInventory().setItem(2, named(Material.GLASS_BOTTLE, "35:3"));
		scene.call(new InventoryOpenEvent(new InventoryView(new Inventory(null, 27), player.getInventory())));
		assertNull(player.getInventory().getItem(2).getItemMeta().getDisplayName());

		// Moving the hand from slot 0 to slot 2 sends nothing, while moving back to slot 0 sends
		// the tool message, which is why the second switch is checked with lastMessage.
		scene.call(new PlayerItemHeldEvent(player, 0, 2));
		assertTrue(player.getReceivedMessages().isEmpty());
		scene.call(new PlayerItemHeldEvent(player, 2, 0));
		assertEquals("\u00a73You are now holding the Meta Cycler tool.", Scene.lastMessage(player));
		scene.assertNoErrors();
	}

	@Test
	void theToolsNeitherBreakNorUseBlocks() throws Exception {
		Scene scene = Scene.start("002", Scene.WORLDGUARD);
		Player player = scene.player("steve");
		// Each of the four tools cancels both the left click on block 1 and the right click on
		// block 54; with AIR in hand, Scene.click passes a null item and neither click is
		// cancelled.
		for (Material tool : new Material[] { Material.STICK, Material.GLASS_BOTTLE, Material.GHAST_TEAR, Material.BLAZE_ROD, Material.AIR }) {
			player.setItemInHand(new ItemStack(tool));
			scene.target(1, 0);
			assertEquals(tool != Material.AIR, scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled(), tool.name());
			scene.target(54, 0);
			assertEquals(tool != Material.AIR, scene.click(player, Action.RIGHT_CLICK_BLOCK).isCancelled(), tool.name());
		}
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@ValueSource(strings = { "002", "003" })
	void pickBlockKeepsTheDataAndPlacingANamedItemPlacesIt(String part) throws Exception {
		Scene scene = Scene.start(part, Scene.WORLDGUARD);
		Player player = scene.player("steve");
		// Creative mode, metacycler.use and sneaking are set together before the left click on
		// 35:3, which must then put a wool item named "35:3" into hotbar slot 1.
		player.setGameMode(GameMode.CREATIVE);
		player.addAttachment(null, "metacycler.use", true);
		player.setItemInHand(new ItemStack(Material.WOOL));
		scene.target(35, 3);
		player.setSneaking(true);
		scene.click(player, Action.LEFT_CLICK_BLOCK);
		assertEquals("35:3", player.getInventory().getItem(1).getItemMeta().getDisplayName());

		InventoryView view = new InventoryView(player.getInventory(), player.getInventory());
		// The creative pick arrives as plain wool; the listener rewrites the cursor to data 3 and
		// the name "35:3", taken from the block still in sight.
		InventoryCreativeEvent pick = scene.call(new InventoryCreativeEvent(view, new ItemStack(Material.WOOL)));
		assertEquals(3, pick.getCursor().getData().getData());
		assertEquals("35:3", pick.getCursor().getItemMeta().getDisplayName());
		// Not for a block on pickblacklist, nor for one whose data is the way it faces.
		scene.target(17, 2);
		assertEquals(0, scene.call(new InventoryCreativeEvent(view, new ItemStack(Material.LOG))).getCursor().getData().getData());
		scene.target(86, 2);
		assertEquals(0, scene.call(new InventoryCreativeEvent(view, new ItemStack(Material.PUMPKIN))).getCursor().getData().getData());

		player.setItemInHand(named(Material.WOOL, "35:5"));
		// The block is set to 35 with data 0 before the event is fired, standing where the
		// placement would have left it, so the listener has to raise its data to 5 from the item's
		// name "35:5".
		Block placed = scene.world.getBlockAt(0, 65, 1);
		placed.setTypeIdAndData(35, (byte) 0, false);
		scene.call(new BlockPlaceEvent(placed, player.getItemInHand(), player));
		assertEquals(5, placed.getData());
		// 003 places the data only for those who may pick it.
		Player stranger = scene.player("alex");
		stranger.setItemInHand(named(Material.WOOL, "35:5"));
		placed.setTypeIdAndData(35, (byte) 0, false);
		scene.call(new BlockPlaceEvent(placed, stranger.getItemInHand(), stranger));
		// "alex" has a named item but no metacycler.use, so 002 still sets data 5 while 003 leaves
		// the block at 0.
		assertEquals(part.equals("003") ? 0 : 5, placed.getData());
		scene.assertNoErrors();
	}

	@Test
	void aDragonEggNeitherTeleportsNorFalls() throws Exception {
		Scene scene = Scene.start("002", Scene.WORLDGUARD);
		Player player = scene.player("steve");
		// With an empty hand in survival, a left click on the egg is cancelled; in creative the
		// right click is still cancelled but the left click goes through.
		player.setItemInHand(new ItemStack(Material.AIR));
		Block egg = scene.target(122, 0);
		assertTrue(scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled());
		player.setGameMode(GameMode.CREATIVE);
		assertTrue(scene.click(player, Action.RIGHT_CLICK_BLOCK).isCancelled());
		assertFalse(scene.click(player, Action.LEFT_CLICK_BLOCK).isCancelled());
		// Physics is cancelled on the egg itself and on the block under it when the changed type
		// is 122, while a change of type 1 under it runs as usual.
		assertTrue(scene.call(new BlockPhysicsEvent(egg, 0)).isCancelled());
		assertTrue(scene.call(new BlockPhysicsEvent(scene.world.getBlockAt(0, 64, 3), 122)).isCancelled());
		assertFalse(scene.call(new BlockPhysicsEvent(scene.world.getBlockAt(0, 64, 3), 1)).isCancelled());
		scene.assertNoErrors();
	}

	@ParameterizedTest
	@CsvSource({ "002, false", "003, true" })
	void platesWithDataAboveOneCantBePressed(String part, boolean stonePlateGuarded) throws Exception {
		Scene scene = Scene.start(part, Scene.WORLDGUARD);
		Player player = scene.player("steve");
		// The pig at (3.5, 64, 3.5) stands on the plate block (3, 64, 3) that both kinds of
		// interaction then name.
		Entity pig = scene.world.spawnEntity(new Location(scene.world, 3.5, 64, 3.5), EntityType.PIG);
		Block plate = scene.world.getBlockAt(3, 64, 3);
		// Type 72 at data 2 blocks both the player's step and the pig's, and at data 0 both pass;
		// type 70 at data 2 blocks the player in both parts but blocks the pig only where
		// stonePlateGuarded is true, that is in 003.
		plate.setTypeIdAndData(72, (byte) 2, false);
		assertTrue(scene.call(new PlayerInteractEvent(player, Action.PHYSICAL, null, plate)).isCancelled());
		assertTrue(scene.call(new EntityInteractEvent(pig, plate)).isCancelled());
		plate.setData((byte) 0);
		assertFalse(scene.call(new PlayerInteractEvent(player, Action.PHYSICAL, null, plate)).isCancelled());
		assertFalse(scene.call(new EntityInteractEvent(pig, plate)).isCancelled());
		plate.setTypeIdAndData(70, (byte) 2, false);
		assertTrue(scene.call(new PlayerInteractEvent(player, Action.PHYSICAL, null, plate)).isCancelled());
		assertEquals(stonePlateGuarded, scene.call(new EntityInteractEvent(pig, plate)).isCancelled());
		scene.assertNoErrors();
	}
}
