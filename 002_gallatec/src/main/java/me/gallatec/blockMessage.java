/*
 * Keeps the MetaCycler tools' display names in step with the block being looked at. Moving while
 * holding a tool renames it to the target's "id:meta", and clicking a tool onto the cursor or
 * opening an inventory puts default meta back on tool stacks. Changing to the main tool's slot
 * sends a chat notice.
 */
package me.gallatec;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class blockMessage implements Listener {
	private MetaCycler plugin;

	public blockMessage(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void getBlockMessage(PlayerMoveEvent e) {
		// This runs on every move event. Any exception is swallowed, so a failed lookup just
		// leaves the name unchanged.
		try {
			int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
			int secondaryTool = plugin.tools
					.getInt("MetaCycler.secondaryTool");
			// The target block is found along the line of sight up to 1000 blocks away.
			Block targetBlock = e.getPlayer().getTargetBlock(null, 1000);
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			int blockId = targetBlock.getTypeId();
			byte meta = targetBlock.getData();

			if (tool.getTypeId() == mainTool
					|| tool.getTypeId() == secondaryTool) {
				toolmeta.setDisplayName(ChatColor.DARK_AQUA
						+ String.valueOf(blockId) + ":" + meta);
				tool.setItemMeta(toolmeta);
			}
		} catch (Exception ex) {

		}
	}

	@EventHandler
	public void inventoryRename(InventoryClickEvent e) {

		int mainTool = plugin.tools
				.getInt("MetaCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");

		ItemStack stick = e.getCursor();
		// A new ItemStack of the tool material gives fresh default meta, which clears the
		// "id:meta" name from the cursor stack.
		if (stick.getTypeId() == mainTool) {
			ItemStack clickedItem = new ItemStack(
					Material.getMaterial(mainTool));
			ItemMeta meta = clickedItem.getItemMeta();

			stick.setItemMeta(meta);

		}
		if (stick.getTypeId() == secondaryTool) {
			ItemStack clickedItem = new ItemStack(
					Material.getMaterial(secondaryTool));
			ItemMeta meta = clickedItem.getItemMeta();

			stick.setItemMeta(meta);

		}

	}

	@EventHandler
	public void inventoryOpenRename(InventoryOpenEvent e) {

		int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
		int secondaryTool = plugin.tools
				.getInt("MetaCycler.secondaryTool");
		// Only the bottom inventory of the opened view is scanned, and exceptions during the scan
		// are ignored.
		ItemStack[] items = e.getView().getBottomInventory().getContents();
		try {

			for (int count = 0; count < items.length; count++) {

				// empty slots are null
				if (items[count] == null) {
					continue;
				}
				// A tool stack here has its meta replaced with the default meta of a new stack of
				// the same material.
				if (items[count].getTypeId() == mainTool) {
					if (items[count].getItemMeta().getDisplayName() != Material
							.getMaterial(mainTool).name()) {
						ItemStack tool1 = new ItemStack(
								Material.getMaterial(mainTool));
						ItemMeta tool1meta = tool1.getItemMeta();
						items[count].setItemMeta(tool1meta);
					}

				}
				if (items[count].getTypeId() == secondaryTool) {
					if (items[count].getItemMeta().getDisplayName() != Material
							.getMaterial(secondaryTool).name()) {
						ItemStack tool1 = new ItemStack(
								Material.getMaterial(secondaryTool));
						ItemMeta tool1meta = tool1.getItemMeta();
						items[count].setItemMeta(tool1meta);
					}
				}
			}
		} catch (Exception ex) {

		}

	}

	@EventHandler
	public void toolHeldMessage(PlayerItemHeldEvent e) {

		ItemStack held = e.getPlayer().getInventory().getItem(e.getNewSlot());
		// Only the main tool triggers the notice. held is null for an empty slot, so it is tested
		// first.
		if (held != null && held.getTypeId() == plugin.tools.getInt("MetaCycler.mainTool")) {
			e.getPlayer().sendMessage(ChatColor.DARK_AQUA + "You are now holding the Meta Cycler tool.");

		}
	}
}
