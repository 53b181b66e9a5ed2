/*
 * Listens for player clicks and, while PlotMe is enabled, lets a player holding one of two
 * configured tool item ids change the biome of the targeted block. A plain right-click steps
 * forward through Biome.values() and a plain left-click steps back. A sneaking left-click stores
 * the biome under the player's name in the plugin's data config, and a sneaking right-click pastes
 * it back. Permission is decided by three branches: plot owners or allowed users in plot worlds,
 * ops or holders of metacycler.plotbypass in plot worlds, and, outside plot worlds, players who
 * pass a WorldGuard region check. Each successful action renames the held tool to the resulting
 * biome and resends the chunk to clients.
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

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class BiomeCycler implements Listener{
	ConfigManager manager;

	Config data;
	private MetaCycler plugin;


	/**
	 * Registering here means that constructing the object is enough to start receiving interact
	 * events; the handler itself checks on every event whether PlotMe is enabled.
	 */
	public BiomeCycler(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Looked up on each call rather than cached, so it reflects the plugin state at click time; a
	 * null result makes the WorldGuard calls in the handler throw, and the outer catch absorbs
	 * that.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		// WorldGuard may not be loaded
		if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
			return null;
		}
		return (WorldGuardPlugin) plugin;
	}
	/**
	 * Runs for every interact event, and the tool ids are read from the tools config on each call.
	 * Any exception thrown inside, for example from a null target block, is caught and discarded.
	 */
	@EventHandler
	public void Cycler(PlayerInteractEvent e) {
		try{
			int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
			int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");
			if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {	
				Action action = e.getAction();
				Block targetBlock = null;
				// Air clicks have no clicked block, so the block in the player's line of sight
				// within 1000 blocks is used; with a null transparency set, only air is looked
				// through.
				if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) {
					targetBlock = e.getPlayer().getTargetBlock(null, 1000);
				}
				if (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK) {
					targetBlock = e.getClickedBlock();
				}
				ItemStack tool = e.getPlayer().getItemInHand();
				// getItemMeta returns a copy, which is why the renamed meta is written back with
				// setItemMeta after each action.
				ItemMeta toolmeta = tool.getItemMeta();
				Player player = e.getPlayer();
				// The cycling order is the declaration order of the Biome enum on the running
				// server.
				Biome[] biomes = Biome.values();
				String playerName = player.getName().toString();
				int clickedchunkx = 0;
				int clickedchunkz = 0;

				//set variable for calculated chunk location
				if (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
					// These chunk coordinates feed the refreshChunk call after an edit.
					clickedchunkx = targetBlock.getChunk().getX();
					clickedchunkz = targetBlock.getChunk().getZ();
				}
				//checking for plotme
				String plotId = PlotManager.getPlotId(targetBlock.getLocation());
				// The Plot is fetched before any permission check, but it is only dereferenced
				// inside the owner branch, after the plot id has been found non-empty and the plot
				// not available.
				Plot localPlotTarget = PlotManager.getPlotById(player, plotId);
				String targetid = PlotManager.getPlotId(targetBlock.getLocation());
				//checks for owner/allowed user if not op
				if ((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && !player.isOp() && !player.hasPermission("metacycler.plotbypass") && PlotManager.isPlotWorld(targetBlock) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
					if(targetid != "" && !PlotManager.isPlotAvailable(targetid, player)) {
						// The owner name is matched ignoring case, and the lower-cased player name
						// is looked for among the names of the lower-cased allowed-player list.
						if(localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) || entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString())) {
							Biome startingBiome = targetBlock.getBiome();
							List biomeList = Arrays.asList(biomes);
							// indexOf returns -1 for a biome not found in the array; a right-click
							// then yields biomes[0] and a left-click ends on the last biome.
							int biomeIndex = biomeList.indexOf(startingBiome);
							//right/left click
							if (!player.isSneaking()) {
								if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
									// With n biomes and index i, this sets biomes[min(i+1, n-1)]:
									// for i = 3 that is biomes[4], while for i = n-1 the clamp
									// repeats the last biome and the next line replaces it with
									// biomes[0], wrapping around.
									targetBlock.setBiome(biomes[Math.min(biomeIndex+1, biomes.length-1)]);
									if(biomeIndex >= biomes.length-1) {
										targetBlock.setBiome(biomes[0]);
									}
								}
								//left-click
								if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {  
									// Mirror of the right-click step: i = 4 gives biomes[3], while
									// i = 0 first clamps to biomes[0] and is then replaced by
									// biomes[n-1].
									targetBlock.setBiome(biomes[Math.max(biomeIndex-1, 0)]);
									if(biomeIndex <= 0) {
										targetBlock.setBiome(biomes[biomes.length-1]);
									}
								}
							}
							if(player.isSneaking()) {
								if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
									// The copied biome is keyed by player name and saved at once,
									// so it stays until the next copy and is read by the paste
									// step in every branch and in the no-PlotMe listener.
									plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
									plugin.data.saveConfig();
									player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
								}
								if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
									// Pasting does nothing if this player has no stored biome; the
									// stored object is cast straight to Biome.
									Biome pasteBiome = (Biome) plugin.data.get("data." + playerName + ".biome");
									if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
								}
							}
							// This also runs after a copy, so the tool name shows the block's
							// current biome whatever action was taken.
							toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
							tool.setItemMeta(toolmeta);
							// Resends the chunk computed earlier so clients redraw it with the new
							// biome.
							targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);	
						}
						else {
							player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
						}
					}
					else {
						player.sendMessage(ChatColor.RED + "You can't edit the road.");
					}
				}
				//Checks for op/bypass
				if ((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && (player.isOp() || player.hasPermission("metacycler.plotbypass")) && PlotManager.isPlotWorld(targetBlock) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
					Biome startingBiome = targetBlock.getBiome();
					List biomeList = Arrays.asList(biomes);
					int biomeIndex = biomeList.indexOf(startingBiome);
					//right/left click
					if (!player.isSneaking()) {
						if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
							targetBlock.setBiome(biomes[Math.min(biomeIndex+1, biomes.length-1)]);
							if(biomeIndex >= biomes.length-1) {
								targetBlock.setBiome(biomes[0]);
							}
						}
						//left-click
						if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {  
							targetBlock.setBiome(biomes[Math.max(biomeIndex-1, 0)]);
							if(biomeIndex <= 0) {
								targetBlock.setBiome(biomes[biomes.length-1]);
							}
						}
					}
					if(player.isSneaking()) {
						if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
							plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
							plugin.data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
						}
						if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
							Biome pasteBiome = (Biome) plugin.data.get("data." + playerName + ".biome");
							if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
						}
					}
					toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
					tool.setItemMeta(toolmeta);
					targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);		
				}
				//Checks for correct tool (or secondary) and for player set to use this plugin(op or set to use) and for right/left click on block
				WorldGuardPlugin worldGuard = getWorldGuard();
				LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
				Vector pt2 = BukkitUtil.toVector(targetBlock);
				RegionManager regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
				ApplicableRegionSet setTarget = regionManager.getApplicableRegions(pt2);
				// Outside plot worlds the player needs op or metacycler.use, and then must be able
				// to build in the regions at the block, be a member or owner of all of them, or
				// hold metacycler.wgbypass.
				if ((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && (player.isOp() || player.hasPermission("metacycler.use")) && !PlotManager.isPlotWorld(targetBlock) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
					if(setTarget.canBuild(localPlayer) || setTarget.isMemberOfAll(localPlayer) || setTarget.isOwnerOfAll(localPlayer) || player.hasPermission("metacycler.wgbypass") || player.isOp()) {
						Biome startingBiome = targetBlock.getBiome();
						List biomeList = Arrays.asList(biomes);
						int biomeIndex = biomeList.indexOf(startingBiome);
						//right/left click
						if (!player.isSneaking()) {
							if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
								targetBlock.setBiome(biomes[Math.min(biomeIndex+1, biomes.length-1)]);
								if(biomeIndex >= biomes.length-1) {
									targetBlock.setBiome(biomes[0]);
								}
							}
							//left-click
							if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {  
								targetBlock.setBiome(biomes[Math.max(biomeIndex-1, 0)]);
								if(biomeIndex <= 0) {
									targetBlock.setBiome(biomes[biomes.length-1]);
								}
							}
						}
						if(player.isSneaking()) {
							if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
								plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
								plugin.data.saveConfig();
								player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
							}
							if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
								Biome pasteBiome = (Biome) plugin.data.get("data." + playerName + ".biome");
								if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
							}
						}
						toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
						tool.setItemMeta(toolmeta);
						targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);
					}
					else {
						player.sendMessage(ChatColor.RED + "You can not edit this region");
					}
				}
			}

		}
		catch(Exception ex) {
		}
	}
}
