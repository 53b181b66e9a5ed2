/*
 * Lets a player holding a configured tool change the data value (0 to 15) of blocks, or copy and
 * paste a block's id and data. It only acts when PlotMe is not enabled and WorldGuard is present.
 * Each edit needs op or the use permission, a region test, and a blacklist test. Non-sneaking
 * clicks step the value up (right) or down (left), on the clicked block or on the block in sight.
 * Sneaking left-click stores the block's id and data per player name in the plugin's data config,
 * and sneaking right-click writes them back onto a block. After an edit, the tool's display name
 * is set to "id:meta".
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

//FEATURES:Right click increase block meta
//Left click decrease block meta
//Shift left for copying meta
//Shift right for paste meta
//Right click air increase meta
//Left click air decrease meta


public class MetaCyclerNoPlotMe implements Listener {
	private MetaCycler plugin;

	/**
	 * Registers itself with the plugin manager, so building an instance is enough to start
	 * receiving events. Each extra instance is registered too and handles every event again.
	 */
	public MetaCyclerNoPlotMe(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);

	}

	/**
	 * Looks up WorldGuard by plugin name on each call, returning null when it is missing or is not
	 * a WorldGuardPlugin.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = this.plugin.getServer().getPluginManager()
				.getPlugin("WorldGuard");

		if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
			return null;
		}

		return (WorldGuardPlugin) plugin;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@EventHandler
	public void Cycler(PlayerInteractEvent e) {
		// The tool ids and blacklist are read from the plugin's configs on every event, not kept
		// in fields.
		int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");
		// The cast is unchecked, and contains is later called with the boxed int type id, so
		// entries only match if they load as integers.
		List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");
		// When PlotMe is enabled, this handler does nothing and leaves the event untouched.
		if (!(Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe"))) {
			// The target is the block in line of sight up to 1000 blocks away. On air clicks this
			// is the only block there is, and the region set below is built from it, not from the
			// clicked block.
			Block targetBlock = e.getPlayer().getTargetBlock(null, 1000);
			int blockId = targetBlock.getTypeId();
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Action action = e.getAction();
			Player player = e.getPlayer();
			WorldGuardPlugin worldGuard = getWorldGuard();
			// Without WorldGuard no region can be checked, and the tools do nothing.
			if (worldGuard == null) {
				return;
			}
			LocalPlayer localPlayer = worldGuard.wrapPlayer(player);

			Vector pt2 = BukkitUtil.toVector(e.getPlayer()
					.getTargetBlock(null, 1000));
			RegionManager regionManager = worldGuard.getRegionManager(e
					.getPlayer().getWorld());

			ApplicableRegionSet setTarget = regionManager
					.getApplicableRegions(pt2);

			if (tool.getTypeId() == mainTool
					|| tool.getTypeId() == secondaryTool) {

				// Ops pass without holding the metacycler.use node.
				if ((player.isOp() == true)
						|| (player.hasPermission("metacycler.use") == true)) {

					// The four non-sneaking branches and the two sneaking branches below are
					// separate checks on the action, so at most one of them matches a given event.
					if (action == Action.RIGHT_CLICK_BLOCK) {
						if (!e.getPlayer().isSneaking()) {
							// The edit is allowed if the player can build in the regions at the
							// target, is a member or owner of all of them, or has the bypass node.
							// The same test is repeated in each editing branch.
							if (setTarget.canBuild(localPlayer)
									|| setTarget.isMemberOfAll(localPlayer)
									|| setTarget.isOwnerOfAll(localPlayer)
									|| player
											.hasPermission("metacycler.wgbypass")) {
								byte clickedmeta = e.getClickedBlock()
										.getData();
								// Both the target and the clicked block ids are tested against the
								// blacklist, but the message always names the target id.
								if ((blacklists.contains(targetBlock
										.getTypeId()) || blacklists.contains(e
										.getClickedBlock().getTypeId()))
										&& !player
												.hasPermission("metacycler.blacklist.bypass")) {
									player.sendMessage(ChatColor.RED
											+ "Sorry, the block id "
											+ targetBlock.getTypeId()
											+ " is not allowed to be changed!");
									e.setCancelled(true);

									return;
								}
								if (action == Action.RIGHT_CLICK_BLOCK) {
									// The value is written before it is checked, so for 15 it
									// writes 16 and then writes 0. For 7 it simply writes 8.
									e.getClickedBlock().setData(++clickedmeta);

									if (clickedmeta > 15) {
										e.getClickedBlock().setData(clickedmeta = 0);
									}
								}
								// blockId comes from the target block, so the name reads like
								// "35:0" after a wrap from 15.
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":"
										+ clickedmeta);
								tool.setItemMeta(toolmeta);

							} else {
								player.sendMessage(ChatColor.RED
										+ "You can not edit this region");
							}
						}
					}

					if (action == Action.RIGHT_CLICK_AIR) {
						if (!e.getPlayer().isSneaking()) {
							if (setTarget.canBuild(localPlayer)
									|| setTarget.isMemberOfAll(localPlayer)
									|| setTarget.isOwnerOfAll(localPlayer)
									|| player
											.hasPermission("metacycler.wgbypass")) {
								byte meta = targetBlock.getData();
								if ((blacklists.contains(targetBlock
										.getTypeId()))
										&& !player
												.hasPermission("metacycler.blacklist.bypass")) {
									player.sendMessage(ChatColor.RED
											+ "Sorry, the block id "
											+ targetBlock.getTypeId()
											+ " is not allowed to be changed!");
									e.setCancelled(true);

									return;
								}
								int range = 20;
								// entities within 20 blocks, i.e. a 40x40x40 box;
								// skip the change if one is close to the line of sight
								Block[] bs = player
										.getLineOfSight(null,
												range).toArray(new Block[0]);
								List<Entity> near = player
										.getNearbyEntities(range, range, range);
								// If any nearby entity stands within 2 blocks of any block along
								// the line of sight, the event is cancelled and nothing changes,
								// with no message to the player.
								for (Block b : bs) {
									for (Entity ent : near) {
										if (ent.getLocation()
												.distance(b.getLocation()) < 2) {
											e.setCancelled(true);
											return;

										}
									}
								}

								// This uses the same write-then-wrap as the clicked-block case,
								// but on the target block in sight.
								targetBlock.setData(++meta);

								if (meta > 15) {
									targetBlock.setData(meta = 0);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":" + meta);
								tool.setItemMeta(toolmeta);

							} else {
								player.sendMessage(ChatColor.RED
										+ "You can not edit this region");
							}
						}
					}

					if (action == Action.LEFT_CLICK_BLOCK) {
						if (!e.getPlayer().isSneaking()) {
							if (setTarget.canBuild(localPlayer)
									|| setTarget.isMemberOfAll(localPlayer)
									|| setTarget.isOwnerOfAll(localPlayer)
									|| player
											.hasPermission("metacycler.wgbypass")) {
								byte clickedmeta = e.getClickedBlock()
										.getData();
								if ((blacklists.contains(targetBlock
										.getTypeId()) || blacklists.contains(e
										.getClickedBlock().getTypeId()))
										&& !player
												.hasPermission("metacycler.blacklist.bypass")) {
									player.sendMessage(ChatColor.RED
											+ "Sorry, the block id "
											+ targetBlock.getTypeId()
											+ " is not allowed to be changed!");
									e.setCancelled(true);

									return;
								}
								if (action == Action.LEFT_CLICK_BLOCK) {
									// Decrementing 0 writes -1 first and then 15. Decrementing 5
									// writes 4.
									e.getClickedBlock().setData(--clickedmeta);

									if (clickedmeta < 0) {
										e.getClickedBlock().setData(clickedmeta = 15);
									}
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":"
										+ clickedmeta);
								tool.setItemMeta(toolmeta);

							} else {
								player.sendMessage(ChatColor.RED
										+ "You can not edit this region");
							}
						}
					}

					if (action == Action.LEFT_CLICK_AIR) {
						if (!e.getPlayer().isSneaking()) {
							if (setTarget.canBuild(localPlayer)
									|| setTarget.isMemberOfAll(localPlayer)
									|| setTarget.isOwnerOfAll(localPlayer)
									|| player
											.hasPermission("metacycler.wgbypass")) {
								byte meta = targetBlock.getData();
								if ((blacklists.contains(targetBlock
										.getTypeId()))
										&& !player
												.hasPermission("metacycler.blacklist.bypass")) {
									player.sendMessage(ChatColor.RED
											+ "Sorry, the block id "
											+ targetBlock.getTypeId()
											+ " is not allowed to be changed!");
									e.setCancelled(true);

									return;
								}
								// The air-click decrement wraps the same way, but has no entity
								// check before it.
								targetBlock.setData(--meta);

								if (meta < 0) {
									targetBlock.setData(meta = 15);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":" + meta);
								tool.setItemMeta(toolmeta);

							} else {
								player.sendMessage(ChatColor.RED
										+ "You can not edit this region");
							}
						}
					}

					// These two locals only feed the confirmation message, while the copy itself
					// is kept in plugin.data.
					byte tempmeta = 0;
					int tempid = 0;
					if (action == Action.LEFT_CLICK_BLOCK) {
						if (e.getPlayer().isSneaking()) {
							// Copying only reads the block, so only the blacklist gate applies
							// here, with no region test.
							if ((blacklists.contains(targetBlock
									.getTypeId()) || blacklists.contains(e
									.getClickedBlock().getTypeId()))
									&& !player
											.hasPermission("metacycler.blacklist.bypass")) {
								player.sendMessage(ChatColor.RED
										+ "We don't allow copying double plants meta data because it creates chunk errors and permanent crashes!");
								e.setCancelled(true);

								return;
							}
							tempmeta = e.getClickedBlock().getData();
							tempid = e.getClickedBlock().getTypeId();

							// The copy is stored under data.<player name>.meta and .id, and
							// saveConfig is called at once. The paste branch reads back from the
							// same keys.
							plugin.data.set("data."
									+ player.getName().toString()
									+ ".meta", e.getClickedBlock()
									.getData());
							plugin.data.set("data."
									+ player.getName().toString() + ".id",
									e.getClickedBlock().getTypeId());
							plugin.data.saveConfig();

							player.sendMessage(ChatColor.DARK_AQUA
									+ "You have copied the block+meta value: "
									+ ChatColor.RED + String.valueOf(tempid)
									+ ":" + String.valueOf(tempmeta)
									+ ChatColor.DARK_AQUA
									+ " Press shift+rightclick to apply the value.");
						}
					}
					if (action == Action.RIGHT_CLICK_BLOCK) {
						if (e.getPlayer().isSneaking()) {
							if (setTarget.canBuild(localPlayer)
									|| setTarget.isMemberOfAll(localPlayer)
									|| setTarget.isOwnerOfAll(localPlayer)
									|| player
											.hasPermission("metacycler.wgbypass")) {
								byte meta = e.getClickedBlock().getData();

								if ((blacklists.contains(targetBlock
										.getTypeId()) || blacklists.contains(e
										.getClickedBlock().getTypeId()))
										&& !player
												.hasPermission("metacycler.blacklist.bypass")) {
									player.sendMessage(ChatColor.RED
											+ "Sorry, the block id "
											+ targetBlock.getTypeId()
											+ " is not allowed to be changed!");
									e.setCancelled(true);

									return;
								}
								// Nothing is pasted until an id has been stored. The stored meta
								// is read with getInt and cast to byte, and applyPhysics is false,
								// so neighbouring blocks get no physics update.
								if (plugin.data.get("data." + e.getPlayer().getName().toString() + ".id") != null) e.getClickedBlock()
										.setTypeIdAndData(
												plugin.data.getInt("data."
														+ e.getPlayer()
																.getName()
																.toString()
														+ ".id"),
												(byte) plugin.data.getInt("data."
														+ e.getPlayer()
																.getName()
																.toString()
														+ ".meta"), false);

								// The name uses the target id and the clicked block's data as they
								// were read before the paste.
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":" + meta);
								tool.setItemMeta(toolmeta);

							} else {
								player.sendMessage(ChatColor.RED
										+ "You can not edit this region");
							}
						}
					}

				}
			}

		}
	}
}
