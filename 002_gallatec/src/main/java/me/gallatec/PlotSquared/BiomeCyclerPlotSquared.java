/*
 * Lets players change the biome of the block they click while holding either of two configured
 * tool items. A right click moves forward through `Biome.values()` and a left click moves back,
 * wrapping at both ends. A sneaking left click stores the block's biome per player name in
 * `plugin.data` and saves it, and a sneaking right click applies the stored biome. In PlotSquared
 * plot worlds, ordinary players must own the plot, be added to it or be trusted on it, while ops
 * and holders of `metacycler.plotbypass` skip that check. Outside plot worlds the player needs
 * `metacycler.use` (or op), plus WorldGuard build rights, `metacycler.wgbypass`, or op. After each
 * action the tool is renamed to the resulting biome and the chunk is resent to clients.
 */
package me.gallatec.PlotSquared;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.intellectualcrafters.plot.object.Plot;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Arrays;
import java.util.List;

import me.gallatec.MetaCycler;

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

/**
 * Registers itself as a listener in the constructor, so creating an instance is enough to start
 * receiving interact events.
 */
public class BiomeCyclerPlotSquared implements Listener {

    /**
     * Supplies `tools` (the configured item ids) and `data` (the per-player copied biome store,
     * saved after each copy).
     */
    private MetaCycler plugin;
    /**
     * Used both to find the plot at the target block and to decide which of the three permission
     * paths applies.
     */
    private PlotAPI API;

    public BiomeCyclerPlotSquared(MetaCycler plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        this.API = new PlotAPI(null);
    }
    
    /**
     * Returns the WorldGuard plugin instance, or null when no plugin by that name is loaded or it
     * has a different type.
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
     * Runs for every interact event and does nothing unless PlotSquared is enabled; most checks
     * repeat the same four click actions, so physical interactions fall through every branch.
     */
    @EventHandler
    public void Cycler(PlayerInteractEvent e) {
    	// Any exception thrown anywhere below, including from a null target block or plot lookup,
    	// ends handling for this event without a message.
    	try{
        // Both tool ids are read from the config on each event rather than cached.
        int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
        int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");
        if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotSquared")) {
    		  
            Action action = e.getAction();
 
			Block targetBlock = null;
    
			// For air clicks the target is found along the player's line of sight up to 1000
			// blocks; a null transparent set means only air is seen through.
			if (action == Action.LEFT_CLICK_AIR ||
                action == Action.RIGHT_CLICK_AIR) {
				
				targetBlock = e.getPlayer().getTargetBlock(null, 1000);
    		}
			
			  // Block clicks use the clicked block directly, so no line-of-sight search is needed.
			  if (action == Action.RIGHT_CLICK_BLOCK ||
                        action == Action.LEFT_CLICK_BLOCK) {
    		       targetBlock = e.getClickedBlock();
			  }
			  ItemStack tool = e.getPlayer().getItemInHand();
			  ItemMeta toolmeta = tool.getItemMeta();
			  Player player = e.getPlayer();
			  
			  // The declaration order of the enum defines the cycle order used by every branch.
			  Biome[] biome = Biome.values();

			  String playerName = player.getName().toString();
			  // Chunk coordinates stay 0 unless one of the four click actions filled in a target;
			  // they are used by the chunk refresh after a change.
			  int clickedchunkx = 0;
			  int clickedchunkz = 0;
			  if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
				  clickedchunkx = targetBlock.getChunk().getX();
				  clickedchunkz = targetBlock.getChunk().getZ();
			  }
			Plot targetPlot = null;
			
			// A failed lookup leaves `targetPlot` null, which the check below treats the same as
			// road.
			try  {
				targetPlot = API.getPlot(targetBlock.getLocation());
			} catch (Exception ex){}
		
		//cycler will check if the plot has an owner, if it's added by the owner, if it's in the plots trust list, if there is no conflict - allow change
			  if((tool.getTypeId() == mainTool|| tool.getTypeId() == secondaryTool) 
					  && !player.isOp() && !player.hasPermission("metacycler.plotbypass") && API.isPlotWorld(targetBlock.getWorld()) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)
					  ){
				  
				  // A null plot or an unowned plot is reported as road and nothing changes.
				  if(targetPlot== null || !targetPlot.hasOwner()){
					  player.sendMessage(ChatColor.RED + "You can't edit the road.");
				  }
				  else {
						// Editing is allowed when the player is the owner, is added, or is on the
						// trusted list; failing all three denies it.
						if(!targetPlot.owner.equals(player.getUniqueId())	&&	!targetPlot.isAdded(player.getUniqueId())	&& !targetPlot.trusted.contains(player.getUniqueId())){
						
			    			player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
						}
						else
						{
							
						Biome startingBiome =  targetBlock.getBiome();
						List biomeList= Arrays.asList(biome);
        	            // The biome returned by the block is one of the enum values, so this index
        	            // locates it in the cycle.
        	            int biomeIndex = biomeList.indexOf(startingBiome);
        	            
        	            if(!player.isSneaking()){
        	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
    			    			// Example: at index 5 a right click sets index 6; at the last
    			    			// index n-1, `Math.min` keeps n-1 and the following check then
    			    			// overrides it to index 0, wrapping around.
    			    			targetBlock.setBiome(biome[Math.min(biomeIndex +1, biome.length -1)]);
    			    			if(biomeIndex>=biome.length -1){
    			    			targetBlock.setBiome(biome[0]);
    			    			}
    			    		}
    			    	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
    			    			// Example: at index 0, `Math.max` gives 0 and the check below
    			    			// replaces it with the last biome, so a left click wraps
    			    			// backwards.
    			    			targetBlock.setBiome(biome[Math.max(biomeIndex -1, 0)]);
    			    			if(biomeIndex<=0){
        			    			targetBlock.setBiome(biome[biome.length -1]);
        			    		}
    			    	}
        	            }
        	            if (player.isSneaking()){
        	            	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
        	            		// The copied biome is keyed by player name, the same key the paste
        	            		// branches read through `playerName`, and is saved at once so it
        	            		// persists.
        	            		plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
        	    				plugin.data.saveConfig();
        	            		player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
        	    			
        	            	}
        	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
    	            			// When nothing was copied the stored value is null and the biome
    	            			// stays as it was, though the tool is still renamed below.
    	            			Biome pasteBiome = (Biome)plugin.data.get("data."+playerName+".biome");
    	            			if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
        	            		}
        	            }
						
			    			// The meta is written back with `setItemMeta` because `getItemMeta`
			    			// hands out a copy; the new name shows the biome now at the block.
			    			toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
			    			tool.setItemMeta(toolmeta);
			    			// Resends the chunk so clients display the changed biome without
			    			// relogging.
			    			targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);
				
			  	}
			    	}
			  }
			  
			//bypass check for OP or players that have this permission	
			  if((tool.getTypeId() == mainTool|| tool.getTypeId() == secondaryTool) 
					  && (player.isOp() || player.hasPermission("metacycler.plotbypass")) && API.isPlotWorld(targetBlock.getWorld()) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)){
					// Same cycle and copy/paste logic as above, but without any plot ownership
					// check.
					Biome startingBiome =  targetBlock.getBiome();
					List biomeList= Arrays.asList(biome);
    	            int biomeIndex = biomeList.indexOf(startingBiome);
    	            
    	            if(!player.isSneaking()){
    	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
			    			targetBlock.setBiome(biome[Math.min(biomeIndex +1, biome.length -1)]);
			    			if(biomeIndex>=biome.length -1){
			    			targetBlock.setBiome(biome[0]);
			    			}
			    		}
			    	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
			    			targetBlock.setBiome(biome[Math.max(biomeIndex -1, 0)]);
			    			if(biomeIndex<=0){
    			    			targetBlock.setBiome(biome[biome.length -1]);
    			    		}
			    	}
    	            }
    	            if (player.isSneaking()){
    	            	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
    	            		plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
    	    				plugin.data.saveConfig();
    	            		player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
    	    			
    	            	}
    	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
	            			Biome pasteBiome = (Biome)plugin.data.get("data."+playerName+".biome");
	            			if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
    	            		}
    	            }
			    			toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
			    			tool.setItemMeta(toolmeta);
			    			targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			  }
			  
        // When WorldGuard is absent this is null and getRegionManager throws, so the non-plot-world
        // branch needs WorldGuard loaded.
        WorldGuardPlugin worldGuard = getWorldGuard();
		  
		Vector pt2 =BukkitUtil.toVector(targetBlock);
		RegionManager regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
        regionManager.getApplicableRegions(pt2);
        
        // Applies only outside plot worlds, so plot-world clicks handled above are not processed
        // twice.
        if((tool.getTypeId() == mainTool|| tool.getTypeId() == secondaryTool) 
				  && (player.isOp() || player.hasPermission("metacycler.use")) && !API.isPlotWorld(targetBlock.getWorld()) && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)){
        	
        	// Op or `metacycler.wgbypass` lets a player edit even where WorldGuard would deny
        	// building.
        	if(worldGuard.canBuild(player, targetBlock) || player.hasPermission("metacycler.wgbypass") || player.isOp()){
				Biome startingBiome =  targetBlock.getBiome();
				List biomeList= Arrays.asList(biome);
	            int biomeIndex = biomeList.indexOf(startingBiome);
	            
	            if(!player.isSneaking()){
	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
		    			targetBlock.setBiome(biome[Math.min(biomeIndex +1, biome.length -1)]);
		    			if(biomeIndex>=biome.length -1){
		    			targetBlock.setBiome(biome[0]);
		    			}
		    		}
		    	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
		    			targetBlock.setBiome(biome[Math.max(biomeIndex -1, 0)]);
		    			if(biomeIndex<=0){
			    			targetBlock.setBiome(biome[biome.length -1]);
			    		}
		    	}
	            }
	            if (player.isSneaking()){
	            	if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR){
	            		plugin.data.set("data." + player.getName().toString() + ".biome", targetBlock.getBiome());
	    				plugin.data.saveConfig();
	            		player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
	    			
	            	}
	            	if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
        			Biome pasteBiome = (Biome)plugin.data.get("data."+playerName+".biome");
        			if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
	            		}
	            }
		    			toolmeta.setDisplayName(ChatColor.GOLD + targetBlock.getBiome().toString());
		    			tool.setItemMeta(toolmeta);
		    			targetBlock.getWorld().refreshChunk(clickedchunkx, clickedchunkz);
        	}
        	else
        	{
    			// Sent only when the player holds a tool and has use rights but lacks build rights
    			// here.
    			player.sendMessage(ChatColor.RED + "You can not edit this region");
    		}
        }
        }
    	}catch(Exception e1){
    		//Do Nothing
    		
    	}
    }

    

}
