/*
 * Performs the same biome cycling, copying and pasting as the PlotMe listener, but only while
 * PlotMe is not enabled, so with both listeners registered each click is acted on by at most one
 * of them. A player holding a configured tool id who is op or has metacycler.use edits the target
 * block's biome when WorldGuard lets them build there or they hold metacycler.wgbypass. Plain
 * clicks step through Biome.values() with wrap-around; a sneaking left-click saves the biome per
 * player in the data config and a sneaking right-click applies it.
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;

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

public class BiomeCyclerNoPlotMe implements Listener{
	ConfigManager manager;

	Config data;
	private MetaCycler plugin;


	/**
	 * Constructing the listener registers it, so its handler starts receiving interact events
	 * right away.
	 */
	public BiomeCyclerNoPlotMe(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Returns null unless a plugin named WorldGuard is loaded and is a WorldGuardPlugin; the
	 * handler's catch absorbs the failure that a null result causes.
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
	 * Every exception inside is caught and ignored, so a failed lookup leaves the event unchanged
	 * and sends no message.
	 */
	@EventHandler
	public void Cycler(PlayerInteractEvent e) {
		try{
			int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
			int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");

			if (!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {	
				Action action = e.getAction();
				Block targetBlock = null;
				// Air clicks use the first non-air block within 1000 blocks of the player's view.
				if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) {
					targetBlock = e.getPlayer().getTargetBlock(null, 1000);
				}
				if (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK) {
					targetBlock = e.getClickedBlock();
				}
				targetBlock.getTypeId();
				ItemStack tool = e.getPlayer().getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Player player = e.getPlayer();
				Biome[] biomes = Biome.values();
				String playerName = player.getName().toString();
				int clickedchunkx = 0;
				int clickedchunkz = 0;

				// Regions are resolved before the tool and permission checks, so every interact
				// event queries the region manager.
				WorldGuardPlugin worldGuard = getWorldGuard();
				LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
				Vector pt2 = BukkitUtil.toVector(targetBlock);
				RegionManager regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
				ApplicableRegionSet setTarget = regionManager.getApplicableRegions(pt2);
				//set variable for calculated chunk location
				if (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
					if (e.getClickedBlock() == null) {
						return;
					}
					clickedchunkx = e.getClickedBlock().getChunk().getX();
					clickedchunkz = e.getClickedBlock().getChunk().getZ();
				}
				if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) {
					clickedchunkx = targetBlock.getChunk().getX();
					clickedchunkz = targetBlock.getChunk().getZ();
				}
				//Checks for correct tool (or secondary) and for player set to use this plugin(op or set to use) and for right/left click on block
				if ((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && (player.isOp() || player.hasPermission("metacycler.use")) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)) {
					if(setTarget.canBuild(localPlayer) || setTarget.isMemberOfAll(localPlayer) || setTarget.isOwnerOfAll(localPlayer) || player.hasPermission("metacycler.wgbypass") || player.isOp()) {
						Biome startingBiome = targetBlock.getBiome();
						List biomeList = Arrays.asList(biomes);
						// With n biomes, a right-click at index i moves to biomes[min(i+1, n-1)]
						// and wraps from n-1 to biomes[0]; a left-click moves to biomes[max(i-1,
						// 0)] and wraps from 0 to biomes[n-1]. An index of -1 gives biomes[0] on a
						// right-click and biomes[n-1] on a left-click.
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
								// Saved under the same per-player key as the PlotMe listener uses,
								// so a copy made in either mode can be pasted in the other.
								plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
								plugin.data.saveConfig();
								player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
							}
							if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
								// Skipped when nothing was copied, leaving the biome as it was.
								Biome pasteBiome = (Biome) plugin.data.get("data." + playerName + ".biome");
								if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
							}
						}
						// The tool is renamed after every permitted action and the chunk is resent
						// so clients show the current biome.
						toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
						tool.setItemMeta(toolmeta);
						targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);
					}
					else {
						// Sent only to players who pass the tool and permission check but fail
						// every region and bypass test.
						player.sendMessage(ChatColor.RED + "You can not edit this region");
					}
				}
			}

		}
		catch(Exception ex) {
		}
	}
}
