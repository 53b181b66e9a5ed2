/*
 * Carries block data values through creative-mode picking and placing by naming items "id:meta".
 * Sneaking left-click can add a named copy of the target block. Creative cursor picks of a block
 * with non-zero data become a stack with that data. Placing an item named like "35:14" sets the
 * placed block's type and data from the name, when the id matches the held item.
 */
package me.gallatec;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

//FEATURES: Pick block with meta
//The picked block is renamed to id:meta

public class blockPlace implements Listener {

	HashMap<Player, Integer> clickedID = new HashMap<Player, Integer>();
	HashMap<Player, Byte> clickedMeta = new HashMap<Player, Byte>();
	private MetaCycler plugin;

	public blockPlace(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);

	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void pickBlock(PlayerInteractEvent e) {

		Player p = e.getPlayer();

		// The target block comes from a 50-block line-of-sight search, while the name below uses
		// the clicked block's id and data.
		Block targetBlock = e.getPlayer().getTargetBlock(null, 50);
		Action action = e.getAction();

		if (action == Action.LEFT_CLICK_BLOCK) {
			if (e.getPlayer().isSneaking())
				if (p.getGameMode() == GameMode.CREATIVE) {

					byte tempmeta = e.getClickedBlock().getData();
					int tempid = e.getClickedBlock().getTypeId();
					ItemStack pickBlock = new ItemStack(targetBlock.getType());
					ItemMeta pickMeta = pickBlock.getItemMeta();
					pickMeta.setDisplayName(tempid + ":"
							+ tempmeta);
					pickBlock.setItemMeta(pickMeta);

					// The named copy is only added if the inventory already holds that material.
					if (p.getInventory().contains(targetBlock.getType())) {
						p.getInventory().addItem(pickBlock);
					}

				}

		}

	}

	@EventHandler
	public void onPickUp(InventoryCreativeEvent e) {

		// The inventory holder is cast to Player without a check.
		Player p = (Player) e.getInventory().getHolder();

		ItemStack pickBlock = e.getCursor();

		ItemMeta pickMeta = pickBlock.getItemMeta();

		Block targetBlock = p.getTargetBlock(null, 50);

		// Blocks whose material data text contains "facing" are skipped entirely.
		String facing = targetBlock.getState().getData().toString();
		if (p.getGameMode() == GameMode.CREATIVE
				&& pickBlock.getType() != Material.AIR
				&& !(facing.contains("facing"))) {

			if (!plugin.blacklist.getList("pickblacklist").contains(
					targetBlock.getTypeId())) {

				// The cursor stack must be a block of the same type as the target, with data other
				// than 0. The new stack carries the data as its damage value and the "id:meta"
				// name.
				if (pickBlock.getType().isBlock()
						&& pickBlock.getType() == targetBlock.getType()
						&& targetBlock.getData() != 0) {

					pickMeta.setDisplayName(targetBlock.getTypeId() + ":"
							+ targetBlock.getData());

					pickBlock.setItemMeta(pickMeta);
					e.getCursor().getData().setData(targetBlock.getData());

					ItemStack newBlock = new ItemStack(targetBlock.getType(), 1,
							(short) targetBlock.getData());
					newBlock.setItemMeta(pickMeta);
					e.setCursor(newBlock);

				}
			}
		}

	}

	@EventHandler
	public void blockPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		ItemStack item = p.getItemInHand();

		ItemStack compare = new ItemStack(p.getItemInHand().getType());
		ItemMeta itemMeta = item.getItemMeta();
		String itemName = itemMeta.getDisplayName();

		// The regex needs digits, a colon, and digits. For "35:14", m finds "35" and m2 finds
		// ":14", which becomes "14".
		if (item.getItemMeta().getDisplayName() != compare.getItemMeta()
				.getDisplayName() && itemName.matches("\\d+:\\d+")) {
			Pattern pattern = Pattern.compile("[^:]*");
			Pattern pattern2 = Pattern.compile("((?=:).+)");
			Matcher m = pattern.matcher(itemName);
			Matcher m2 = pattern2.matcher(itemName);
			m.find();
			m2.find();
			String id = m.group();
			String data = m2.group().replace(":", "");
			int typeId = Integer.valueOf(id);
			// A name whose id differs from the held item's type is ignored, so a renamed item
			// cannot place another material.
			if (typeId != item.getTypeId()) {
				return;
			}
			e.getBlock().setType(Material.getMaterial(typeId));
			// A data part above 127 makes Byte.valueOf throw NumberFormatException.
			e.getBlock().setData(Byte.valueOf(data));
		}

	}
}
