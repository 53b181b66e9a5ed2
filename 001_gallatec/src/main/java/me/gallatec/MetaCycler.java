/*
 * Lets players holding one of two configured tool items cycle the 0–15 data value of a block they
 * click or look at. They can also copy a block's id and data and paste it later, on PlotMe plot
 * worlds and on other worlds guarded by WorldGuard. onEnable loads three YAML configs, writes
 * defaults into empty ones, registers the interact handler and passes the plugin to further
 * listener and command objects. Each click resolves a target block, then enters at most one of
 * three permission branches, which run the blacklist, entity, cycle and copy/paste steps. Copied
 * blocks are stored per player name in data.yml, so a copy must precede a paste.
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
import org.bukkit.GameMode;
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
	/**
	 * Created first in onEnable because every getNewConfig call below goes through it.
	 */
	ConfigManager manager;
	/**
	 * data keeps each player's copied id and data under data.<name>; tools keeps the item ids of
	 * the tools; blacklist keeps the block ids the tools may not change without the bypass
	 * permission.
	 */
	Config data, tools, blacklist;

	public void onEnable() {
		manager = new ConfigManager(this);

		System.out.println("MetaCycler by blockwright enabled");

		// The configs must exist before setupConfigs writes defaults into them and before events
		// are registered, since the handler reads them on every click.
		data = manager.getNewConfig("data.yml");
		tools = manager.getNewConfig("tools.yml");
		blacklist = manager.getNewConfig("blacklist.yml");

		setupConfigs();
		Bukkit.getPluginManager().registerEvents(this, this);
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

	public void onDisable() {
		System.out.println("Metacycler disabled");
	}

	// write default tools.yml and blacklist.yml when they are empty
	public void setupConfigs() {
		// File.length returns 0 both for an empty file and for one that does not exist, so
		// defaults are written on first start as well as after a file was emptied. The path is
		// resolved against the server's working directory.
		File toolsFile = new File("plugins/MetaCycler/tools.yml");
		if (toolsFile.length() == 0) {
			// These values are compared with getTypeId of the item in the player's hand.
			tools.set("MetaCycler.mainTool", 280);
			tools.set("MetaCycler.secondaryTool", 374);

			tools.set("BiomeCycler.mainTool", 370);
			tools.set("BiomeCycler.secondaryTool", 369);

			tools.saveConfig();
		}
		File blacklistFile = new File("plugins/MetaCycler/blacklist.yml");
		if (blacklistFile.length() == 0) {
			// Both lists are written only while blacklist.yml is empty, so entries a user adds
			// survive restarts.
			Integer blacklistIds[] = {175};

			blacklist.set("blacklist", blacklistIds);
			blacklist.saveConfig();
			
			Integer pickBlacklistIds[] = {17};

			blacklist.set("pickblacklist", pickBlacklistIds);
			blacklist.saveConfig();
		}
	}

	/**
	 * The handler reads tool ids and the blacklist fresh on each event, so edits take effect as
	 * soon as this runs.
	 */
	public void reloadConfigs() {
		data.reloadConfig();
		tools.reloadConfig();
		blacklist.reloadConfig();
	}

	// Get WorldGuard support
	private WorldGuardPlugin getWorldGuard() {
		// Returns null when WorldGuard is not loaded or is not a WorldGuardPlugin.
		Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
		if (plugin != null && plugin instanceof WorldGuardPlugin)
			return (WorldGuardPlugin) plugin;

		return null;
	}

	public boolean entityFind(Player player) { // returns a Boolean if entity(ies) are near the player's Line of sight
		// Walks up to 20 blocks along the player's sight, where null means only air counts as
		// transparent. It then tests every entity in a 20-block box around the player against
		// every sight block. A non-player entity closer than 2 blocks to any of them gives true: a
		// cow one block beside the fifth sight block returns true, while another player there does
		// not.
		Block[] blocks = player.getLineOfSight(null, 20).toArray(new Block[0]);
		List<Entity> near = player.getNearbyEntities(20, 20, 20);

		for (Block block : blocks)
			for (Entity entity : near)
				if (entity.getLocation().distance(block.getLocation()) < 2)
					if (!(entity.getType() == EntityType.PLAYER))
						return true;

		return false;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Only "/metacycler" with exactly one argument gets a reply. A sender who is not allowed,
		// or who gives any argument other than "reload", receives the permission message. Console
		// senders always pass, as do ops and holders of metacycler.reload.
		if (commandLabel.equalsIgnoreCase("metacycler"))
			if (args.length == 1)
				if (args[0].equalsIgnoreCase("reload") && (sender.hasPermission("metacycler.reload") || sender.isOp() || !(sender instanceof Player))) {
					reloadConfigs();
					sender.sendMessage(ChatColor.GREEN + "All configs have been reloaded");
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to reload the MetaCycler configs"); 
				}

		// Returning true in every case keeps Bukkit from printing the command's usage text.
		return true;
	}

	@EventHandler
	public void Cycler(PlayerInteractEvent event) {
		// The whole handler, including the WorldGuard branch for worlds without plots, is skipped
		// unless PlotMe is enabled.
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			// Use the key:value from the config file for the "Main Key Code" (MKC) & "Secondary Key Code" (SKC) values (so can be changed in tools.yml)
			int MKC = tools.getInt("MetaCycler.mainTool");
			int SKC = tools.getInt("MetaCycler.secondaryTool");

			Action action = event.getAction(); // Get the action the player sent
			Player player = event.getPlayer();
			Block targetBlock = null; // Target Block which will be updated with every action
			
			// Air clicks target the first non-air block up to 1000 blocks away; a PHYSICAL action
			// matches neither test and leaves targetBlock null.
			if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) {
				targetBlock = event.getPlayer().getTargetBlock(null, 1000); // Since we are getting air, we need to lineOfSight 1000
			}
			if (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK) { // When the player clicks a block, we just need its value
				targetBlock = event.getClickedBlock();
			}
			// Stays 0 when targetBlock is null because the exception is swallowed. It is read
			// before any change, so the tool names set below show the block's original id.
			int blockId = 0;
			
			try {
				blockId = targetBlock.getTypeId();
			} catch (Exception e) { }

			ItemStack tool = event.getPlayer().getItemInHand(); // Player's current tool
			ItemMeta toolmeta = tool.getItemMeta();

			List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");
			String plotId = null;
			Plot localPlotTarget = null;
			String targetid = null;
			
			// If the PlotMe lookup throws, the remaining values stay null; plotId and targetid
			// come from the same location.
			try {
				plotId = PlotManager.getPlotId(targetBlock.getLocation());
				localPlotTarget = PlotManager.getPlotById(player, plotId);
				targetid = PlotManager.getPlotId(targetBlock.getLocation());
			} catch (Exception e) { }
			
			/*
			 * Does the player have the tool id in their hand?
			 * Is the player neither op nor a holder of metacycler.plotbypass?
			 * Is it a plot world?
			 * Did the player click (left or right, air or block)?
			 */
			if (!(tool.getTypeId() != MKC && tool.getTypeId() != SKC) && !player.isOp() && !player.hasPermission("metacycler.plotbypass") && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) && PlotManager.isPlotWorld(targetBlock)) {
				// First branch, for plot worlds and players who are neither op nor holders of
				// plotbypass. A listed block id is refused unless metacycler.blacklist.bypass is
				// held.
				if (!((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(targetBlock.getTypeId())) && !player.hasPermission("metacycler.blacklist.bypass"))) {
					// Only air clicks are checked, since a block click already names its block.
					// When an entity is near, the event is cancelled and nothing is cycled, copied
					// or pasted.
					if ((action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) && entityFind(player)) {
						event.setCancelled(true);
						return;
					}
						
					// Editing continues only when PlotManager does not report the target's plot id
					// as available; otherwise the road message is the answer.
					if (targetid != "" && !PlotManager.isPlotAvailable(targetid, player)) {
						// The player must be the plot owner or appear in the allowed list. Both
						// are compared ignoring case, each name of the allowed list in full.
						if (!(!localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) && !entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))) {
							if (!player.isSneaking()) { // cycle the data value
								byte clickedmeta = targetBlock.getData();
								if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
									// The data wraps within 0–15. At 15 a right click writes 16,
									// the next line overwrites it with 0, and the name shows "16"
									// replaced by "0". The byte is written before the range check,
									// so the wrap costs two setData calls.
									targetBlock.setData(++clickedmeta);
									if (clickedmeta > 15)
										targetBlock.setData((byte) 0);
									toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("16", "0"));
									tool.setItemMeta(toolmeta);
								}
								if ((action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
									// At 0 a left click writes -1, which 15 then replaces, and the
									// name shows "-1" replaced by "15". From 7, for example, the
									// block becomes 6 and the tool is named id:6.
									targetBlock.setData(--clickedmeta);
									if (clickedmeta < 0)
										targetBlock.setData((byte) 15);
									toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("-1", "15"));
									tool.setItemMeta(toolmeta);
								}
							}
							if (player.isSneaking()) {
								// Pasting needs creative mode; a sneaking player in another mode
								// only gets the message.
								if (player.getGameMode() == GameMode.CREATIVE) {
									if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
										byte meta = targetBlock.getData();
										// Writes the stored id and data with physics off (false),
										// so neighbouring blocks are not updated. Nothing is
										// placed if the player has never copied. The tool name
										// shows the data read before the paste.
										if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(data.getInt("data." + event.getPlayer().getName().toString() + ".id"), (byte) data.getInt("data." + event.getPlayer().getName().toString() + ".meta"), false);
										toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
										tool.setItemMeta(toolmeta);
									}
								} else
									player.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
							}
						} else
							player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
					} else
						player.sendMessage(ChatColor.RED + "You can't edit the road!");
					// Copying sits outside the road and ownership checks, so a sneaking left click
					// stores the target's id and data even where editing was refused, and it needs
					// no creative mode. Saving at once keeps the copy across restarts.
					if (player.isSneaking() && (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
						byte tempmeta = 0;
						int tempid = 0;
						tempmeta = targetBlock.getData();
						tempid = targetBlock.getTypeId();

						data.set("data." + player.getName().toString() + ".meta", targetBlock.getData());
						data.set("data." + player.getName().toString() + ".id", targetBlock.getTypeId());
						data.saveConfig();
						player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
					}
				} else {
					// Cancelling also stops the game's own handling of the click on a blacklisted
					// block.
					player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
					event.setCancelled(true);
					return;
				}
			}
			// Second branch, for ops and plotbypass holders on plot worlds: it has no road or
			// ownership test but otherwise runs the same blacklist, entity, cycle and copy/paste
			// steps.
			if ((tool.getTypeId() == MKC || tool.getTypeId() == SKC) && (player.isOp() || player.hasPermission("metacycler.plotbypass")) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) && PlotManager.isPlotWorld(targetBlock)) {
				if (!((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(targetBlock.getTypeId())) && !player.hasPermission("metacycler.blacklist.bypass"))) {
					// As in the other branches, an entity in the sight line stops all handling of
					// the click.
					if ((action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) && entityFind(player)) { // if there is an entity/animal etc. infront of the player
						event.setCancelled(true);
						return; // stop handling this event
					}
					if (!player.isSneaking()) { // cycle the data value
						byte clickedmeta = targetBlock.getData();
						if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
							targetBlock.setData(++clickedmeta);
							if (clickedmeta > 15)
								targetBlock.setData((byte) 0);
							toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("16", "0"));
							tool.setItemMeta(toolmeta);
						}
						if ((action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
							targetBlock.setData(--clickedmeta);
							if (clickedmeta < 0)
								targetBlock.setData((byte)15);
							toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("-1", "15"));
							tool.setItemMeta(toolmeta);
						}
					}
					if (player.isSneaking()) { // using copy paste
						// The copy comes before the mode check, so a player outside creative who
						// copies also receives the creative-only message.
						if ((action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
							byte tempmeta = 0;
							int tempid = 0;
							tempmeta = targetBlock.getData();
							tempid = targetBlock.getTypeId();
							data.set("data." + player.getName().toString() + ".meta", targetBlock.getData());
							data.set("data." + player.getName().toString() + ".id", targetBlock.getTypeId());
							data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
						}
						// As in the other branches, a paste places the block stored under this
						// player's name, wherever it was copied.
						if (player.getGameMode() == GameMode.CREATIVE) {
							if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
								byte meta = targetBlock.getData();
								if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(data.getInt("data." + event.getPlayer().getName().toString() + ".id"), (byte) data.getInt("data." + event.getPlayer().getName().toString() + ".meta"), false);
								toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
								tool.setItemMeta(toolmeta);
							}
						} else
							player.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
					}
				} else {
					player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
					event.setCancelled(true);
					return;
				}
			}
			// Third branch, for worlds PlotMe does not manage, open to ops and metacycler.use
			// holders; WorldGuard regions decide where they may edit.
			if ((tool.getTypeId() == MKC || tool.getTypeId() == SKC) && (player.isOp() || player.hasPermission("metacycler.use")) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) && !PlotManager.isPlotWorld(targetBlock)) { // WorldGuard support
				WorldGuardPlugin worldGuard = getWorldGuard();
				LocalPlayer localPlayer = worldGuard.wrapPlayer(player);

				// Regions are looked up at the target block's position in the player's current
				// world.
				Vector pt2 = BukkitUtil.toVector(targetBlock);

				RegionManager regionManager = worldGuard.getRegionManager(event.getPlayer().getWorld());
				ApplicableRegionSet setTarget = regionManager.getApplicableRegions(pt2);

				// Editing is allowed when any one of these holds: build rights there, membership
				// or ownership of every applicable region, metacycler.wgbypass, or op.
				if (setTarget.canBuild(localPlayer) || setTarget.isMemberOfAll(localPlayer) || setTarget.isOwnerOfAll(localPlayer) || player.hasPermission("metacycler.wgbypass") || player.isOp()) {
					if (!((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(targetBlock.getTypeId())) && !player.hasPermission("metacycler.blacklist.bypass"))) {
						if ((action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) && entityFind(player)) { // if there is an entity/animal etc. infront of the player
							event.setCancelled(true);
							return;
						}
						if (!player.isSneaking()) { // cycle the data value
							byte clickedmeta = targetBlock.getData();
							if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
								targetBlock.setData(++clickedmeta);
								if (clickedmeta > 15)
									targetBlock.setData((byte) 0);
								toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("16", "0"));
								tool.setItemMeta(toolmeta);
							}
							if ((action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
								targetBlock.setData(--clickedmeta);
								if (clickedmeta < 0)
									targetBlock.setData((byte)15);
								toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("-1", "15"));
								tool.setItemMeta(toolmeta);
							}
						}
						// Same steps as the second branch: a left click copies and saves, then the
						// mode check guards the right-click paste.
						if (player.isSneaking()) { // the player wants to use Copy/Paste
							if ((action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
								byte tempmeta = 0;
								int tempid = 0;
								tempmeta = targetBlock.getData();
								tempid = targetBlock.getTypeId();
								data.set("data." + player.getName().toString() + ".meta", targetBlock.getData());
								data.set("data." + player.getName().toString() + ".id", targetBlock.getTypeId());
								data.saveConfig();
								player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
							}
							if (player.getGameMode() == GameMode.CREATIVE) {
								if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
									byte meta = targetBlock.getData();
									if (data.get("data." + event.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(data.getInt("data." + event.getPlayer().getName().toString() + ".id"), (byte) data.getInt("data." + event.getPlayer().getName().toString() + ".meta"), false);
									toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
									tool.setItemMeta(toolmeta);
								}
							} else
								player.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
						}
					} else {
						// Refusal here happens only after the region test passed; failing that
						// test just sends the region message and leaves the event uncancelled.
						player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
						event.setCancelled(true);
						return;
					}
				} else
					player.sendMessage(ChatColor.RED + "You can not edit this region");
			}
		}
	}
}
