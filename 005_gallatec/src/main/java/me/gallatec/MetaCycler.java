/*
 * Lets players cycle a targeted block's data value with configured tools and copy and paste a
 * block's id and data, under plot, permission and region checks. onEnable loads three YAML configs
 * through ConfigManager, fills defaults when their files are empty, registers this class as an
 * event listener and builds the other handler classes with this plugin. Cycler does nothing unless
 * PlotMe is enabled, then runs one of three branches: plot members in a plot world, ops or bypass
 * holders in a plot world, and permitted users outside plot worlds, where WorldGuard regions
 * decide. Copied blocks are kept per player name in data.yml.
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class MetaCycler extends JavaPlugin implements Listener {
	ConfigManager manager;
	/**
	 * Per-player clipboard holding data.<player name>.id and .meta, written by a sneaking left
	 * click and read by a sneaking right click.
	 */
	Config data;
	/**
	 * Holds main and secondary tool item ids under the MetaCycler and BiomeCycler keys; Cycler
	 * reads the MetaCycler pair.
	 */
	Config tools;
	/**
	 * Holds the blacklist list, whose block ids Cycler refuses to change without
	 * metacycler.blacklist.bypass, and a pickblacklist list.
	 */
	Config blacklist;

	@Override
	public void onEnable() {
		manager = new ConfigManager(this);
		System.out.println("MetaCycler by exampledev enabled");
		data = manager.getNewConfig("data.yml");
		tools = manager.getNewConfig("tools.yml");
		blacklist = manager.getNewConfig("blacklist.yml");
		// Must come after the three configs are created, since setupConfigs writes into tools and
		// blacklist.
		setupConfigs();
		Bukkit.getPluginManager().registerEvents(this, this);

		// Each handler is built with this plugin instance and none is kept in a field.
		new blockBreakCancel(this);
		new blockUseCancel(this);
		new blockMessage(this);
		new entityPainting(this);
		new blockPlace(this);

		new MetaCyclerNoPlotMe(this);
		new BiomeCycler(this);
		new BiomeCyclerNoPlotMe(this);
		new commands(this);
		new noEggPort(this);
		new NoPlatePress(this);

	}

	@Override
	public void onDisable() {
		System.out.println("Metacycler disabled");
	}

	/**
	 * Writes defaults only when a file's length is zero, which File.length also returns for a
	 * missing file; a file with any content, even one lacking these keys, is left as it is. Paths
	 * are relative to the server's working directory.
	 */
	public void setupConfigs() {
		File toolsFile = new File("plugins/MetaCycler/tools.yml");
		if (toolsFile.length() == 0) {
			this.tools.set("MetaCycler.mainTool", 280);
			this.tools.set("MetaCycler.secondaryTool", 374);
			this.tools.set("BiomeCycler.mainTool", 370);
			this.tools.set("BiomeCycler.secondaryTool", 369);
			tools.saveConfig();
		}
		File blacklistFile = new File("plugins/MetaCycler/blacklist.yml");
		if (blacklistFile.length() == 0) {
			Integer[] blacklistIds = { 175 };
			this.blacklist.set("blacklist", blacklistIds);
			blacklist.saveConfig();
			// The second save writes the file again, now with both lists set.
			Integer[] pickBlacklistIds = { 17 };
			this.blacklist.set("pickblacklist", pickBlacklistIds);
			blacklist.saveConfig();
		}
	}

	/**
	 * Called by the reload command; Cycler reads tool ids and the blacklist from these configs at
	 * each event, so reloaded values apply to the next click.
	 */
	public void reloadConfigs() {
		data.reloadConfig();
		tools.reloadConfig();
		blacklist.reloadConfig();

	}

	/**
	 * Returns null when no plugin is registered as WorldGuard or the one found is not a
	 * WorldGuardPlugin.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = Bukkit.getServer().getPluginManager()
				.getPlugin("WorldGuard");

		if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
			return null;
		}
		return (WorldGuardPlugin) plugin;
	}

	/**
	 * Returns true when some non-player entity is within 2 blocks of any block on the player's
	 * sight line up to 20 blocks; candidates come from a 20-block box around the player. Cycler
	 * calls it on air clicks and cancels the event instead of cycling. Work grows as sight blocks
	 * times nearby entities.
	 */
	public boolean entityFind(Player player) {

		int range = 20;
		Block[] sightBlocks = player.getLineOfSight(null, range).toArray(
				new Block[0]);
		List<Entity> near = player.getNearbyEntities(range, range, range);

		for (Block b : sightBlocks) {
			for (Entity ent : near) {

				// The test is strict: an entity 1.5 blocks from a sight block counts, one exactly
				// 2.0 away does not.
				if (ent.getLocation().distance(b.getLocation()) < 2) {
					if (ent.getType() != EntityType.PLAYER) {

						return true;
					}

				}
			}

		}

		return false;

	}

	/**
	 * Acts only on the label metacycler with exactly one argument; any other single argument also
	 * gets the permission message. Non-player senders such as the console may always reload.
	 * Always returns true, so Bukkit never prints usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {

		if (commandLabel.equalsIgnoreCase("metacycler")) {
			if (args.length == 1) {

				if (args[0].equalsIgnoreCase("reload")
						&& (sender.hasPermission("metacycler.reload")
								|| sender.isOp() || !(sender instanceof Player))) {
					reloadConfigs();
					sender.sendMessage(ChatColor.GREEN
							+ "All configs have been reloaded");
				} else {
					sender.sendMessage(ChatColor.RED
							+ "You don't have permissions to reload the MetaCycler configs");
				}
			}
		}
		return true;
	}

	/**
	 * The three branches below test the same tools and actions, and their permission and
	 * plot-world conditions exclude one another, so at most one branch acts on an event.
	 */
	@EventHandler
	public void Cycler(PlayerInteractEvent event) {
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			// Read on every event rather than cached, so a reload changes the tools at once.
			int mainTool = tools.getInt("MetaCycler.mainTool");
			int secondaryTool = tools.getInt("MetaCycler.secondaryTool");

			Action action = event.getAction();

			Player player = event.getPlayer();

			Block targetBlock = null;

			if (action == Action.LEFT_CLICK_AIR
					|| action == Action.RIGHT_CLICK_AIR) {
				// Air clicks take the first non-air block along the view, up to 1000 blocks away.
				targetBlock = event.getPlayer().getTargetBlock(null, 1000);
			}
			if (action == Action.RIGHT_CLICK_BLOCK
					|| action == Action.LEFT_CLICK_BLOCK) {
				targetBlock = event.getClickedBlock();

			}
			// Physical actions (e.g. pressure plates) have no target block
			if (targetBlock == null) {
				return;
			}
			// Captured before any change, so the tool's name shows the id the block had when
			// clicked.
			int blockId = targetBlock.getTypeId();

			ItemStack tool = event.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");

			String plotId = PlotManager.getPlotId(targetBlock.getLocation());
			// Used below for the owner and allowed-player test.
			Plot localPlotTarget = PlotManager.getPlotById(player, plotId);
			String targetid = PlotManager.getPlotId(targetBlock.getLocation());

			// PLAYER PLOT
			if (tool.getTypeId() == mainTool
					|| tool.getTypeId() == secondaryTool) {
				// Plot member path: only players who are neither op nor holders of
				// metacycler.plotbypass, and only in a plot world.
				if (!player.isOp() && !player.hasPermission("metacycler.plotbypass") && PlotManager.isPlotWorld(targetBlock)) {
					if (action == Action.RIGHT_CLICK_BLOCK
							|| action == Action.RIGHT_CLICK_AIR
							|| action == Action.LEFT_CLICK_AIR
							|| action == Action.LEFT_CLICK_BLOCK) {

						// A blacklisted id cancels the event unless the player holds the bypass
						// permission, and nothing is cycled, pasted or copied.
						if ((blacklists.contains(targetBlock.getTypeId()) || blacklists
								.contains(targetBlock.getTypeId()))
								&& !player
										.hasPermission("metacycler.blacklist.bypass")) {
							player.sendMessage(ChatColor.RED
									+ "Sorry, the block id "
									+ targetBlock.getTypeId()
									+ " is not allowed to be changed!");
							event.setCancelled(true);
							return;
						}

						if (action == Action.LEFT_CLICK_AIR
								|| action == Action.RIGHT_CLICK_AIR) {
							// Cancelling here stops the interaction and, as in the admin branch,
							// the cycling below.
							if (entityFind(player)) {

								event.setCancelled(true);
								return;
							}
						}

						// When this test fails the player is told they cannot edit the road, and
						// no cycling or pasting happens.
						if ((targetid != "")
								&& !(PlotManager.isPlotAvailable(targetid,
										player))) {
							// The owner name is compared ignoring case. The allowed list is
							// split at its commas and each name matched, lowercase, in full.
							if (localPlotTarget.owner
									.equalsIgnoreCase(player.getName()
											.toString())
									|| entityPainting.isAllowedOnPlot(localPlotTarget,
											player.getName().toString())) {
								// Not sneaking: right click raises the data value and left click
								// lowers it, wrapping within 0 to 15.
								if (!player.isSneaking()) {
									byte clickedmeta = targetBlock.getData();

									if (action == Action.RIGHT_CLICK_AIR
											|| action == Action.RIGHT_CLICK_BLOCK) {
										// The raised value is written first; from 15 this writes
										// 16, then the check below writes 0. Example: data 7
										// becomes 8 and the tool is named id:8; data 15 becomes 0
										// and replace turns the 16 in the name into 0.
										targetBlock
												.setData(++clickedmeta);
										if (clickedmeta > 15) {
											targetBlock
													.setData((byte) 0);
										}

										// The tool's display name records the result as id:data,
										// with the id read before the change.
										toolmeta.setDisplayName(ChatColor.DARK_AQUA
												+ String.valueOf(blockId) + ":"
												+ String.valueOf(clickedmeta)
														.replace("16", "0"));
										tool.setItemMeta(toolmeta);
									}
									if (action == Action.LEFT_CLICK_AIR
											|| action == Action.LEFT_CLICK_BLOCK) {
										// Mirror of the raise: data 0 becomes -1, then 15 is
										// written, and replace turns the -1 in the name into 15.
										targetBlock
												.setData(--clickedmeta);
										if (clickedmeta < 0) {
											targetBlock
													.setData((byte) 15);
										}

										toolmeta.setDisplayName(ChatColor.DARK_AQUA
												+ String.valueOf(blockId) + ":"
												+ String.valueOf(clickedmeta)
														.replace("-1", "15"));
										tool.setItemMeta(toolmeta);
									}
								}
								if (player.isSneaking()
										&& (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
									// Sneaking right click pastes the stored id and data with
									// physics off, only when this player has a stored id. The name
									// shows the id and data the block had before the paste.
									byte meta = targetBlock.getData();
									if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(
											data.getInt("data."
													+ event.getPlayer()
															.getName()
															.toString()
													+ ".id"),
											(byte) data.getInt("data."
													+ event.getPlayer()
															.getName()
															.toString()
													+ ".meta"), false);
									toolmeta.setDisplayName(ChatColor.DARK_AQUA
											+ String.valueOf(blockId)
											+ ":"
											+ meta);

									tool.setItemMeta(toolmeta);
								}

							} else {
								player.sendMessage(ChatColor.RED
										+ "This is eithe not your plot or your not added to it.");

							}

						} else {
							player.sendMessage(ChatColor.RED
									+ "You can't edit the road!");
						}
						// Copying sits after the ownership test's if and else, so a sneaking left
						// click in a plot world stores the target's id and data whatever that test
						// decided.
						if (player.isSneaking()
								&& (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
							byte tempmeta = 0;
							int tempid = 0;
							tempmeta = targetBlock.getData();
							tempid = targetBlock.getTypeId();
							// Each player name holds one copied block, overwritten by each copy;
							// saveConfig then writes data.yml at once, so the copy survives a
							// reload.
							this.data.set(
									"data." + player.getName().toString()
											+ ".meta", targetBlock.getData());
							this.data.set("data." + player.getName().toString()
									+ ".id", targetBlock.getTypeId());
							this.data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA
									+ "You have copied the block+meta value: "
									+ ChatColor.RED + String.valueOf(tempid)
									+ ":" + String.valueOf(tempmeta)
									+ ChatColor.DARK_AQUA
									+ " Press shift+rightclick to apply the value.");
						}

					}
				}
			}

			/**
			 * ADMIN STUFF
			 */

			if (tool.getTypeId() == mainTool
					|| tool.getTypeId() == secondaryTool) {
				// The first branch leaves out ops and metacycler.plotbypass holders. This branch skips the
				// plot ownership check entirely.
				if ((player.isOp() || player
						.hasPermission("metacycler.plotbypass"))
						&& PlotManager.isPlotWorld(targetBlock)) {

					// Same four click actions as the plot path; physical actions already returned
					// above.
					if (action == Action.RIGHT_CLICK_BLOCK
							|| action == Action.RIGHT_CLICK_AIR
							|| action == Action.LEFT_CLICK_AIR
							|| action == Action.LEFT_CLICK_BLOCK) {
						if ((blacklists.contains(targetBlock.getTypeId()) || blacklists
								.contains(targetBlock.getTypeId()))
								&& !player
										.hasPermission("metacycler.blacklist.bypass")) {
							player.sendMessage(ChatColor.RED
									+ "Sorry, the block id "
									+ targetBlock.getTypeId()
									+ " is not allowed to be changed!");
							event.setCancelled(true);
							return;
						}
						if (action == Action.LEFT_CLICK_AIR
								|| action == Action.RIGHT_CLICK_AIR) {
							if (entityFind(player)) {
								event.setCancelled(true);
								return;
							}
						}
						// Admin / plotbypass perm

						if (!player.isSneaking()) {
							// Same wrap-around cycling and naming as the plot path, without any
							// plot ownership test.
							byte clickedmeta = targetBlock.getData();
							if (action == Action.RIGHT_CLICK_AIR
									|| action == Action.RIGHT_CLICK_BLOCK) {
								targetBlock.setData(++clickedmeta);
								if (clickedmeta > 15) {
									targetBlock.setData((byte) 0);
								}

								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":"
										+ String.valueOf(clickedmeta).replace(
												"16", "0"));

								tool.setItemMeta(toolmeta);

							}
							if (action == Action.LEFT_CLICK_AIR
									|| action == Action.LEFT_CLICK_BLOCK) {

								targetBlock.setData(--clickedmeta);
								if (clickedmeta < 0) {
									targetBlock.setData((byte) 15);
								}

								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":"
										+ String.valueOf(clickedmeta).replace(
												"-1", "15"));

								tool.setItemMeta(toolmeta);

							}
						}
						// Sneaking left click copies and sneaking right click pastes, as in the
						// plot path.
						if (player.isSneaking()) {
							if (action == Action.LEFT_CLICK_AIR
									|| action == Action.LEFT_CLICK_BLOCK) {
								byte tempmeta = 0;
								int tempid = 0;
								tempmeta = targetBlock.getData();
								tempid = targetBlock.getTypeId();
								this.data.set("data."
										+ player.getName().toString() + ".meta",
										targetBlock.getData());
								this.data.set("data."
										+ player.getName().toString() + ".id",
										targetBlock.getTypeId());
								this.data.saveConfig();
								player.sendMessage(ChatColor.DARK_AQUA
										+ "You have copied the block+meta value: "
										+ ChatColor.RED + String.valueOf(tempid)
										+ ":" + String.valueOf(tempmeta)
										+ ChatColor.DARK_AQUA
										+ " Press shift+rightclick to apply the value.");
							}
							if (action == Action.RIGHT_CLICK_AIR
									|| action == Action.RIGHT_CLICK_BLOCK) {
								byte meta = targetBlock.getData();
								// Without a stored id the block is left unchanged, but the tool is
								// still renamed to the block's current id and data.
								if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(
										data.getInt("data."
												+ event.getPlayer().getName()
														.toString() + ".id"),
										(byte) data.getInt("data."
												+ event.getPlayer().getName()
														.toString() + ".meta"),
										false);
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId)
										+ ":"
										+ meta);

								tool.setItemMeta(toolmeta);
							}
						}

					}
				}
			}

			/**
			 * DEFAULT CYCLER
			 */
			if (tool.getTypeId() == mainTool
					|| tool.getTypeId() == secondaryTool) {
				// Outside plot worlds the tool needs op or metacycler.use, and WorldGuard regions
				// replace the plot test.
				if ((player.isOp() || player
						.hasPermission("metacycler.use"))
						&& !PlotManager.isPlotWorld(targetBlock)) {

					if (action == Action.RIGHT_CLICK_BLOCK
							|| action == Action.RIGHT_CLICK_AIR
							|| action == Action.LEFT_CLICK_AIR
							|| action == Action.LEFT_CLICK_BLOCK) {
						// The target block's position is checked against the regions of the
						// player's current world.
						WorldGuardPlugin worldGuard = getWorldGuard();
						LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
						Vector pt2 = BukkitUtil.toVector(targetBlock);
						RegionManager regionManager = worldGuard
								.getRegionManager(event.getPlayer().getWorld());
						ApplicableRegionSet setTarget = regionManager
								.getApplicableRegions(pt2);

						// Passes when the player can build there, is member or owner of every
						// applicable region, or is op or holds metacycler.wgbypass; otherwise only
						// a refusal message is sent.
						if (((setTarget.canBuild(localPlayer)
								|| setTarget.isMemberOfAll(localPlayer) || setTarget
									.isOwnerOfAll(localPlayer)))
								|| (player.hasPermission("metacycler.wgbypass") || player
										.isOp())) {
							// Blacklist first, then the entity check on air clicks, in the same
							// order as the plot branches.
							if ((blacklists.contains(targetBlock.getTypeId()) || blacklists
									.contains(targetBlock.getTypeId()))
									&& !player
											.hasPermission("metacycler.blacklist.bypass")) {
								player.sendMessage(ChatColor.RED
										+ "Sorry, the block id "
										+ targetBlock.getTypeId()
										+ " is not allowed to be changed!");
								event.setCancelled(true);
								return;
							}
							if (action == Action.LEFT_CLICK_AIR
									|| action == Action.RIGHT_CLICK_AIR) {
								if (entityFind(player)) {
									event.setCancelled(true);
									return;
								}
							}

							// Same wrap-around cycling as the other branches: 15 goes to 0 on
							// right click, 0 goes to 15 on left click.
							if (!player.isSneaking()) {
								byte clickedmeta = targetBlock.getData();
								if (action == Action.RIGHT_CLICK_AIR
										|| action == Action.RIGHT_CLICK_BLOCK) {

									targetBlock.setData(++clickedmeta);
									if (clickedmeta > 15) {
										targetBlock.setData((byte) 0);
									}

									toolmeta.setDisplayName(ChatColor.DARK_AQUA
											+ String.valueOf(blockId)
											+ ":"
											+ String.valueOf(clickedmeta)
													.replace("16", "0"));

									tool.setItemMeta(toolmeta);
								}
								if (action == Action.LEFT_CLICK_AIR
										|| action == Action.LEFT_CLICK_BLOCK) {

									targetBlock.setData(--clickedmeta);
									if (clickedmeta < 0) {
										targetBlock.setData((byte) 15);
									}

									toolmeta.setDisplayName(ChatColor.DARK_AQUA
											+ String.valueOf(blockId)
											+ ":"
											+ String.valueOf(clickedmeta)
													.replace("-1", "15"));

									tool.setItemMeta(toolmeta);

								}
							}
							// Copy on sneaking left click and paste on sneaking right click share
							// the per-player keys with the plot branches, so a block copied in one
							// world can be pasted in another.
							if (player.isSneaking()) {
								if (action == Action.LEFT_CLICK_AIR
										|| action == Action.LEFT_CLICK_BLOCK) {
									byte tempmeta = 0;
									int tempid = 0;
									tempmeta = targetBlock.getData();
									tempid = targetBlock.getTypeId();
									this.data.set("data."
											+ player.getName().toString()
											+ ".meta", targetBlock.getData());
									this.data
											.set("data."
													+ player.getName()
															.toString() + ".id",
													targetBlock.getTypeId());
									this.data.saveConfig();
									player.sendMessage(ChatColor.DARK_AQUA
											+ "You have copied the block+meta value: "
											+ ChatColor.RED
											+ String.valueOf(tempid)
											+ ":"
											+ String.valueOf(tempmeta)
											+ ChatColor.DARK_AQUA
											+ " Press shift+rightclick to apply the value.");
								}
								if (action == Action.RIGHT_CLICK_AIR
										|| action == Action.RIGHT_CLICK_BLOCK) {
									byte meta = targetBlock.getData();
									// The stored data is cast to byte before the paste, matching
									// the byte read by getData when it was copied.
									if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(
											data.getInt("data."
													+ event.getPlayer()
															.getName()
															.toString()
													+ ".id"),
											(byte) data.getInt("data."
													+ event.getPlayer()
															.getName()
															.toString()
													+ ".meta"), false);
									toolmeta.setDisplayName(ChatColor.DARK_AQUA
											+ String.valueOf(blockId)
											+ ":"
											+ meta);

									tool.setItemMeta(toolmeta);
								}

							}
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
