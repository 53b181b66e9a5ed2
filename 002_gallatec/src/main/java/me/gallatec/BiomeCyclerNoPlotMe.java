/*
 * Gives players holding one of the configured biome tools the same four actions as BiomeCycler
 * when PlotMe is not enabled, using WorldGuard regions in place of plot checks. Cycler returns
 * early when WorldGuard is missing. Otherwise it gathers the regions at the player's target block
 * and the clicked chunk. Then, for ops or holders of metacycler.use, right click steps the clicked
 * block's biome forward, left click steps it back, sneak left click copies it into plugin.data and
 * sneak right click pastes it. Every action except copying checks region rights first.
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Shares the plugin's tools config and data store with BiomeCycler, including the per-player
 * copied-biome key.
 */
public class BiomeCyclerNoPlotMe implements Listener {
	ConfigManager manager;
	Config data;
	private MetaCycler plugin;

    public BiomeCyclerNoPlotMe(MetaCycler plugin) {
    	this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * WorldGuard is looked up on each call. A plugin registered under that name but of another
     * type counts as absent.
     */
    private WorldGuardPlugin getWorldGuard() {
	    Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin("WorldGuard");

	    // WorldGuard may not be loaded
	    if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
	        return null;
	    }

	    return (WorldGuardPlugin) plugin;
	}


    @SuppressWarnings({ "deprecation" })
    @EventHandler

	public void Cycler(PlayerInteractEvent e) {

		int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");
		// This is the opposite of BiomeCycler's PlotMe test, so at most one of the two handlers
		// acts on any event.
		if (!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Action action = e.getAction();
			Player player = e.getPlayer();



			Biome[] biome = Biome.values();
			WorldGuardPlugin worldGuard = getWorldGuard();
			// Without WorldGuard no region can be checked, and the tools do nothing.
			if (worldGuard == null) {
				return;
			}
	        LocalPlayer localPlayer = worldGuard.wrapPlayer(player);

	        // The regions checked are those at the target block within 1000 blocks.
			Vector pt2 = BukkitUtil.toVector(e.getPlayer().getTargetBlock(null, 1000));


	        // Regions come from the player's current world and are matched at the target block,
	        // not at the clicked block.
	        RegionManager regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());

	        ApplicableRegionSet setTarget =  regionManager.getApplicableRegions(pt2);


			int clickedchunkx = 0;
			int clickedchunkz = 0;

			// As in BiomeCycler, a block click without a clicked block ends the handler, so the
			// branches below can use the clicked block.
			if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				if(e.getClickedBlock() == null) {
					return;
				}
				clickedchunkx = e.getClickedBlock().getChunk().getX();
				clickedchunkz = e.getClickedBlock().getChunk().getZ();


			}



	if ((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool)) { //Check if the player has that particular item in hand

	if ( player.isOp() || player.hasPermission("metacycler.use")){
			//right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {
	// Editing is refused only when all four tests fail: the player cannot build there, is not a
	// member of every region, is not the owner of every region and lacks metacycler.wgbypass.
	// Passing any one of them allows the edit.
	if (!setTarget.canBuild(localPlayer) && !setTarget.isMemberOfAll(localPlayer) && !setTarget.isOwnerOfAll(localPlayer) &&  player.hasPermission("metacycler.wgbypass") == false) {
		player.sendMessage(ChatColor.RED +  "You can not edit this region");
	} else {
				    Biome startingBiome = e.getClickedBlock().getBiome();
				    List biomeList = Arrays.asList(biome);
				    int biomeIndex = biomeList.indexOf(startingBiome);

				    if(action == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null){

				    	e.getClickedBlock().setBiome(biome[Math.min(biomeIndex+1, biome.length-1)]);
				    	e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
				    	// As in BiomeCycler, the last index is replaced with biome[0]
				    	// after the step.
				    	if (biomeIndex>=biome.length-1) {
				    		e.getClickedBlock().setBiome(biome[0]);
				    	}
				    }

				    // The index after the colon is the one from before the step. From index 3, the
				    // tool shows the new biome name with :3.
				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
					 tool.setItemMeta(toolmeta);
		}
		}

		//left click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {

			if (!setTarget.canBuild(localPlayer) && !setTarget.isMemberOfAll(localPlayer) && !setTarget.isOwnerOfAll(localPlayer) &&  player.hasPermission("metacycler.wgbypass") == false) {

				player.sendMessage(ChatColor.RED +  "You can not edit this region");
			} else {

			    Biome startingBiome = e.getClickedBlock().getBiome();
			    List biomeList = Arrays.asList(biome);
			    int biomeIndex = biomeList.indexOf(startingBiome);
			    if(action == Action.LEFT_CLICK_BLOCK && e.getClickedBlock() != null){
			    e.getClickedBlock().setBiome(biome[Math.max(biomeIndex-1, 0)]);
			    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    // Clamped step down. From index 0 the biome is then replaced with the last one.
			    if (biomeIndex<=0) {
		    		e.getClickedBlock().setBiome(biome[biome.length-1]);
		    	}
			    }

				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
				 tool.setItemMeta(toolmeta);
			}

		}
		//sneak Left Click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == true ) { // Player is sneaking
			// Copying has no region check, so a biome can be copied from any block the player can
			// click.
			plugin.data.set("this.plugin.data." + player.getName().toString() + ".biome", e.getClickedBlock().getBiome());
			plugin.data.saveConfig();
		    player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + e.getClickedBlock().getBiome().toString());
		}
		//sneak Right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == true && e.getClickedBlock() != null) {
			if (!setTarget.canBuild(localPlayer) && !setTarget.isMemberOfAll(localPlayer) && !setTarget.isOwnerOfAll(localPlayer) &&  player.hasPermission("metacycler.wgbypass") == false) {

				player.sendMessage(ChatColor.RED +  "You can not edit this region");
			} else {

		    // With nothing copied yet, the cast value is null. The block keeps its biome, but the
		    // chunk is still refreshed and the tool renamed.
		    Biome pasteBiome = (Biome) plugin.data.get("this.plugin.data." + e.getPlayer().getName().toString() + ".biome");
		    if (pasteBiome != null) { e.getClickedBlock().setBiome(pasteBiome); }
		        e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() );
				 tool.setItemMeta(toolmeta);
			}
		}
	}
	}
  }
}
}
