/*
 * Handles a player right-clicking an entity. It finds the PlotMe plot in the player's line of
 * sight and lets only that plot's owner, or a name on its allowed list, go further. For a villager
 * clicked while holding item type 280, it reads the first "test" metadata value and stores it back
 * at index 0. Other targets get a red chat message.
 */
package me.gallatec;

import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

public class entityMob implements Listener {
	
	/**
	 * Splits the comma-separated allowed list, trims each entry and compares ignoring case, so the
	 * list "p1, P2" matches the name "p2".
	 */
	private static boolean isAllowedOnPlot(Plot plot, String name) {
		for (String allowed : plot.getAllowed().split(",")) {
			if (allowed.trim().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	@EventHandler
	public void mobCycler(PlayerInteractEntityEvent e){
		Player player = e.getPlayer();
		// The plot object comes from a block up to 1024 away, while the id tested below comes from
		// a separate 2048-range lookup.
		String plotId = PlotManager.getPlotId(player.getTargetBlock(null,1024).getLocation());
		Plot localPlotTarget = PlotManager.getPlotById(player,plotId);
		String targetid = PlotManager.getPlotId(player.getTargetBlock(null,2048).getLocation());
		ItemStack tool = e.getPlayer().getItemInHand();
		
		  // Any target that fails this test, including a plot that is still available, gets the
		  // street message below.
		  if ((targetid != "") && (PlotManager.isPlotAvailable(targetid, player) == false))
	      {
	    	 if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) == true|| isAllowedOnPlot(localPlotTarget, player.getName().toString()) == true) ) {
	        if(tool.getTypeId()==280 && e.getRightClicked().getType() == EntityType.VILLAGER){
	        int mobid = e.getRightClicked().getEntityId();
	        
	        MetadataValue metavalue = e.getRightClicked().getMetadata("test").get(0);
	        e.getRightClicked().getMetadata("test").set(0,metavalue);
	        
	        
	       
	        }
	      
	      
	     
	    	 }else{player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");}
	      
		  }else { 
	            player.sendMessage(ChatColor.RED + "You can't edit a street.");
	          }
		
		
		
	}
	

}
