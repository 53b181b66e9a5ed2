/*
 * Listens for player clicks with either of two configured tool items and edits the data value of
 * the targeted block, but only while PlotMe is not enabled. Each click passes a permission check,
 * a WorldGuard region check, an id blacklist and, for air clicks, a check for entities in sight.
 * It then either steps the value up or down, or, when sneaking, copies or pastes an id and value
 * pair. Copied pairs are kept per player name in plugin.data and saved at once, so a later
 * sneaking right-click can paste them.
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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class MetaCyclerNoPlotMe implements Listener
{


  private MetaCycler plugin;

  /**
   * Registers this object as a listener at construction, so creating it is enough to start
   * handling clicks.
   */
  public MetaCyclerNoPlotMe(MetaCycler plugin)
  {
    this.plugin = plugin;
    plugin.getServer().getPluginManager().registerEvents(this, plugin);
  }

  /**
   * Returns null when no plugin named WorldGuard is loaded or when it is not a WorldGuardPlugin.
   */
  private WorldGuardPlugin getWorldGuard()
  {
    Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin("WorldGuard");
    if ((plugin != null) && ((plugin instanceof WorldGuardPlugin)))
    {
      return (WorldGuardPlugin)plugin;
    }
    
    return null;
  }
  
  // Checks whether a non-player entity is close to the player's line of sight.
  public boolean entityFind(Player player) {
	    // The same range of 20 limits both the sight line and the box of nearby entities. An
	    // entity counts when it is under 2 blocks from any block on the sight line.
	    int range = 20;
	    Block[] sightBlocks = player.getLineOfSight(null, range).toArray(new Block[]{});
	    List<Entity> near = player.getNearbyEntities(range, range, range);
	    for (Block block : sightBlocks) {
	        for (Entity e : near) {
	            if (e.getLocation().distance(block.getLocation()) < 2 &&
	            		e.getType() != EntityType.PLAYER) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
  
  @EventHandler
  public void Cycler(PlayerInteractEvent e) {
	   // Tool ids and the blacklist are read from config on every click, so config changes apply
	   // without re-registering.
	   int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
	   int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");
	   List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");
	   
	  // While PlotMe is enabled this handler does nothing at all.
	  if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe"))
	    {
		  
	    }else
	    {  
	     Action action = e.getAction();
	     Player player = e.getPlayer();
	     Block targetBlock = null;
	     
		// Air clicks look up to 1000 blocks along the sight line. Physical actions match neither
		// branch, leave the block null and return.
		if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR) {
		targetBlock = e.getPlayer().getTargetBlock(null, 1000);
		}
		if (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK) {
		targetBlock = e.getClickedBlock();
		}
		if (targetBlock == null) {
		return;
		}
		
	// The id is taken before any edit, so every display name below shows the block's original id,
	// even after a paste.
	int blockId = targetBlock.getTypeId();
	
    ItemStack tool = e.getPlayer().getItemInHand();
    ItemMeta toolmeta = tool.getItemMeta();
   
    WorldGuardPlugin worldGuard = getWorldGuard();
    // Without WorldGuard no region can be checked, and the tools do nothing.
    if (worldGuard == null) {
    return;
    }
    LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
    Vector pt2 = BukkitUtil.toVector(targetBlock);
    
    RegionManager regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
    ApplicableRegionSet setTarget = regionManager.getApplicableRegions(pt2);

    if ( (tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool)
    		&& (player.isOp() || player.hasPermission("metacycler.use"))
    		&& (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR
    		|| action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) ) {
      
    	
    	// Access is refused only when all five checks fail. Build rights, membership or ownership
    	// of all regions, the bypass permission or op each allow the edit.
    	if (!setTarget.canBuild(localPlayer) && !setTarget.isMemberOfAll(localPlayer)
    			&& !setTarget.isOwnerOfAll(localPlayer) && !player.hasPermission("metacycler.wgbypass")
    			&& !player.isOp())
    	{
    	  player.sendMessage(ChatColor.RED + "You can not edit this region");
        }else
    	{
        
    	// A holder of the blacklist bypass permission may edit listed ids. Everyone else gets a
    	// message and a cancelled event.
    	if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(targetBlock.getTypeId()))
    			&& !(player.hasPermission("metacycler.blacklist.bypass")))
    	{
    	player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
        e.setCancelled(true);
        return;
    	}
    	
    	if (action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR)
        {
    		
        // On air clicks the event is cancelled, and the edit below skipped, when a non-player
        // entity is near the sight line.
        if (entityFind(player)) {
        e.setCancelled(true);
        return;
        }
        }
    	

      if(!player.isSneaking())
      {
    	  // One value is read here and shared by both the right-click and the left-click branch.
    	  byte clickedmeta = targetBlock.getData();
	
      if(action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)
      {
    	// Example: a value of 15 becomes 16, which is over 15, so 0 is written. The name swaps the
    	// text 16 for 0 to match.
    	targetBlock.setData(++clickedmeta);
        if(clickedmeta > 15)
        {
        targetBlock.setData((byte) 0);
        }
       
        //show meta in item name.
        toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("16","0"));
        tool.setItemMeta(toolmeta);
        }
      
      
      if(action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)
      {
        // Example: a value of 0 becomes -1, which is under 0, so 15 is written. The name swaps the
        // text -1 for 15 to match.
        targetBlock.setData(--clickedmeta);
        if(clickedmeta < 0)
        {
        	targetBlock.setData((byte) 15);
        }
        
        //show meta in item name.
        toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + String.valueOf(clickedmeta).replace("-1","15"));
        tool.setItemMeta(toolmeta);
        }
      }
      if (player.isSneaking())
      {
		  if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK)
		  {
			byte tempmeta = 0;
			int tempid = 0;
			  
		     tempmeta = targetBlock.getData();
		     tempid = targetBlock.getTypeId();
		     // Entries are keyed by player name. saveConfig persists them right away, so the copy
		     // outlives a restart.
		     plugin.data.set("data." + player.getName().toString() + ".meta", targetBlock.getData());
		     plugin.data.set("data." + player.getName().toString() + ".id", targetBlock.getTypeId());
		     plugin.data.saveConfig();
		     
		     player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: "
		    		 + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
		   }
		  
		  if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)	  
		  {
		      // The value is read before the paste, so the display name shows the block's previous
		      // value and not the pasted one.
		      byte meta = targetBlock.getData();
		      
		      // Nothing is pasted until the player has copied a block. The false argument writes
		      // the block without applying physics.
		      if (plugin.data.get("data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData((plugin.data.getInt("data." + e.getPlayer().getName().toString() + ".id"))
			    		  ,((byte) plugin.data.getInt("data." + e.getPlayer().getName().toString() + ".meta")), false);
		     
		      //show meta in item name.
		      toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
		      tool.setItemMeta(toolmeta);
		  }
      }
    }
    }
   }
  }
}
