/*
 * Cancels pressure-plate triggers whose block data value is above 1, whether a player steps on the
 * plate or another entity does. Plates with data 0 or 1 still work. Both handlers run at HIGHEST
 * priority.
 */
package me.gallatec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class NoPlatePress implements Listener {
	  private MetaCycler plugin;
	  public NoPlatePress(MetaCycler plugin) {
		    this.plugin = plugin;
		    plugin.getServer().getPluginManager().registerEvents(this, plugin);
		    
		    }
	  
	  
	  	
	  	@EventHandler(priority = EventPriority.HIGHEST)
	  	public void onPress(PlayerInteractEvent e){
	  		Action action = e.getAction();
	  		
	  		// PHYSICAL is the action for stepping onto a block. The material name is matched by
	  		// substring, so any type whose name contains PLATE counts.
	  		if(action == Action.PHYSICAL && e.getClickedBlock().getType().toString().contains("PLATE") && e.getClickedBlock().getData() > 1){
	  			e.setCancelled(true);
	  		
	  		}
	  	}
	  	@EventHandler(priority = EventPriority.HIGHEST)
	  	public void onEntityPress(EntityInteractEvent e){
	  		if(e.getBlock().getData() > 1 && e.getBlock().getType().toString().contains("PLATE")){
	  			e.setCancelled(true);
	  		}
	  	}
	  	
}
