/*
 * Lets a player holding one of two configured tool items change the biome of a clicked block while
 * PlotMe is enabled. Cycler reads both tool ids from plugin.tools and records the clicked block's
 * chunk. It then runs three permission blocks in turn. The first is for players without op or
 * metacycler.plotbypass in a plot world, who must own or be allowed on the targeted plot. The
 * second is for ops or bypass holders in a plot world, with no plot checks. The third is for ops
 * or metacycler.use holders outside plot worlds. Each block handles the same four actions: step
 * forward, step back, copy and paste.
 */
package me.gallatec;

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

/**
 * Keeps only the owning plugin, whose tools section supplies the tool ids and whose data store
 * holds each player's copied biome.
 */
public class BiomeCycler implements Listener {
	ConfigManager manager;
	Config data;
	private MetaCycler plugin;

    /**
     * Registering in the constructor means that creating the object is enough for it to start
     * receiving interact events.
     */
    public BiomeCycler(MetaCycler plugin) {
    	this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }


    @SuppressWarnings({ "deprecation" })
    @EventHandler
	
	public void Cycler(PlayerInteractEvent e) {
		
		// Both ids are read again on every event, so the tool check always uses the current config
		// values.
		int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");
		// Everything is skipped unless PlotMe is enabled. BiomeCyclerNoPlotMe tests the opposite,
		// so at most one of the two handlers acts on any event.
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {	
			// The plot-world test uses the block on the player's line of sight, which is not
			// necessarily the clicked block.
			Block targetBlock = e.getPlayer().getTargetBlock(null, 1000);
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Action action = e.getAction();
			Player player = e.getPlayer();
			
			
		
			// Stepping walks the Biome enum in its declaration order, and biome.length is the
			// number of constants.
			Biome[] biome = Biome.values();

			// Both stay 0 for air clicks.
			int clickedchunkx = 0;
			int clickedchunkz = 0;

			// A block click with no clicked block ends the handler here, so every *_CLICK_BLOCK
			// branch below has a clicked block to use.
			if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				if(e.getClickedBlock() == null) {
					return;
				}
				clickedchunkx = e.getClickedBlock().getChunk().getX();
				clickedchunkz = e.getClickedBlock().getChunk().getZ();


			}

			// The plot that is looked up here, and the id that the street checks test, both come
			// from line-of-sight blocks rather than from the clicked block.
			String plotId = PlotManager.getPlotId(player.getTargetBlock(null, 1024).getLocation());
			Plot localPlotTarget = PlotManager.getPlotById(player, plotId);
			String targetPlotId = PlotManager.getPlotId(player.getTargetBlock(null, 2048).getLocation());
			
	// For non-op players without metacycler.plotbypass, every action except the copy needs the
	// targeted plot id to pass the street check. The player must also own or be allowed on the
	// plot.
	if ((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool)) { //Check if the player has that particular item in hand
			if (!player.isOp() && !player.hasPermission("metacycler.plotbypass")) {
	if (PlotManager.isPlotWorld(targetBlock)) {  // check if player is in Plotworld
			// A plain right click steps one biome forward.
			if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {
	if (targetPlotId == "" || PlotManager.isPlotAvailable(targetPlotId, player)) {  // check if player is on a plot
		player.sendMessage(ChatColor.RED +  "You can't edit a street.");
	} else {
		// The owner name matches case-insensitively. Otherwise the player's lower-cased name has to
		// be one of the names in the lower-cased, comma-separated allowed list.
		if (localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) == true || entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()) == true) {
			
				    Biome startingBiome = e.getClickedBlock().getBiome();
				    List biomeList = Arrays.asList(biome);
				    // indexOf compares with equals, which for enum constants is identity, so this
				    // is the current biome's position in biome.
				    int biomeIndex = biomeList.indexOf(startingBiome);

				    if(action == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null){
				    	// From index 3 this sets biome[4]. From the last index, min keeps it at
				    	// biome.length-1 until the wrap below.
				    	e.getClickedBlock().setBiome(biome[Math.min(biomeIndex+1, biome.length-1)]);
				    	e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
				    	// The last index is overwritten with biome[0] after the step,
				    	// wrapping right clicks back to the start.
				    	if (biomeIndex>=biome.length-1) {
				    		e.getClickedBlock().setBiome(biome[0]);
				    	}
				    	}
				    else {
				    	player.sendMessage("Not so fast");
				    }
				    // The number after the colon is biomeIndex from before the step. A right click
				    // from index 3 shows the new biome name followed by :3.
				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
					 tool.setItemMeta(toolmeta);
			} else {
				player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
			}
		} }
		//left click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {

			if (targetPlotId == "" || PlotManager.isPlotAvailable(targetPlotId, player)) {  // check if player is on a plot
				player.sendMessage(ChatColor.RED +  "You can't edit a street.");
			} else {
			if (localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) == true || entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()) == true) {

			    Biome startingBiome = e.getClickedBlock().getBiome();
			    List biomeList = Arrays.asList(biome);
			    int biomeIndex = biomeList.indexOf(startingBiome);
			    if(action == Action.LEFT_CLICK_BLOCK && e.getClickedBlock() != null){
			    // Clamped at 0. From index 5 this lands on 4, and from 0 the result is then
			    // overwritten with the last biome.
			    e.getClickedBlock().setBiome(biome[Math.max(biomeIndex-1, 0)]);
			    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    if (biomeIndex<=0) {
		    		e.getClickedBlock().setBiome(biome[biome.length-1]);
		    	}
			    }

				    // As with right clicks, the label shows the index from before the step, not
				    // the new one.
				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
				 tool.setItemMeta(toolmeta);
			} else {
				player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
			}
		} }
		//sneak Left Click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == true ) { // Player is sneaking
			// Copying has no plot check, so any clicked block can be copied. The biome goes under
			// a key built from the player's name, and saveConfig is called straight away.
			plugin.data.set("this.plugin.data." + player.getName().toString() + ".biome", e.getClickedBlock().getBiome());
			plugin.data.saveConfig();
		    player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + e.getClickedBlock().getBiome().toString());
		}
		//sneak Right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == true && e.getClickedBlock() != null) {
	if (targetPlotId == "" || PlotManager.isPlotAvailable(targetPlotId, player)) {  // check if player is on a plot
		player.sendMessage(ChatColor.RED +  "You can't edit a street.");
	} else {
	if (localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) == true || entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()) == true) {

		    // The stored value is cast straight back to Biome. With nothing copied yet it is null,
		    // so only the refresh and the tool rename happen.
		    Biome pasteBiome = (Biome) plugin.data.get("this.plugin.data." + e.getPlayer().getName().toString() + ".biome");
		    if (pasteBiome != null) { e.getClickedBlock().setBiome(pasteBiome); }
		        e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    // Unlike the stepping branches, the paste label carries no index.
			    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() );
				 tool.setItemMeta(toolmeta);
		} } }
	}
	}
	}


	// Ops and holders of metacycler.plotbypass in a plot world get the same four actions with no
	// street or ownership checks. This condition is the exact negation of the first block's, so
	// only one of the two blocks runs.
	if ((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool)) {

		if ( player.isOp() || player.hasPermission("metacycler.plotbypass")){
			if (PlotManager.isPlotWorld(targetBlock)) {  // check if player is in Plotworld
										//right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {

			    // Here there is no plot lookup between the click and the change, so any clicked
			    // block in a plot world can be stepped.
			    Biome startingBiome = e.getClickedBlock().getBiome();
			    List biomeList = Arrays.asList(biome);
			    int biomeIndex = biomeList.indexOf(startingBiome);

			    if(action == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null){
			    e.getClickedBlock().setBiome(biome[Math.min(biomeIndex+1, biome.length-1)]);
			    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    if (biomeIndex>=biome.length-1) {
		    		e.getClickedBlock().setBiome(biome[0]);
		    	}
									    }

				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
					 tool.setItemMeta(toolmeta);
		}
		//left click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {

			    Biome startingBiome = e.getClickedBlock().getBiome();
			    List biomeList = Arrays.asList(biome);
			    int biomeIndex = biomeList.indexOf(startingBiome);

			    if(action == Action.LEFT_CLICK_BLOCK && e.getClickedBlock() != null){
			    e.getClickedBlock().setBiome(biome[Math.max(biomeIndex-1, 0)]);
			    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
			    if (biomeIndex<=0) {
		    		e.getClickedBlock().setBiome(biome[biome.length-1]);
		    	}
									    }

				    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
				 tool.setItemMeta(toolmeta);
		}
		//sneak Left Click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == true ) { // Player is sneaking
			plugin.data.set("this.plugin.data." + player.getName().toString() + ".biome", e.getClickedBlock().getBiome());
			plugin.data.saveConfig();

		    player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + e.getClickedBlock().getBiome().toString());
		}
		//sneak Right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == true && e.getClickedBlock() != null) {
		    // This reads the same per-player key that all three copy branches write, so a biome
		    // copied in one block can be pasted in another.
		    Biome pasteBiome = (Biome) plugin.data.get("this.plugin.data." + e.getPlayer().getName().toString() + ".biome");
		    if (e.getClickedBlock() != null) {
		    if (pasteBiome != null) { e.getClickedBlock().setBiome(pasteBiome); }
		    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz); }
		    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString());
			 tool.setItemMeta(toolmeta);
		}
	}
	}
	}
		// Outside plot worlds the gate is op or metacycler.use instead of the bypass permission,
		// and no plot ownership is checked.
		if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool))) {

			if (player.isOp() || player.hasPermission("metacycler.use")){
				if (PlotManager.isPlotWorld(targetBlock) == false) {  // check if player is not in Plotworld
					//right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {
					    Biome startingBiome = e.getClickedBlock().getBiome();
					    List biomeList = Arrays.asList(biome);
					    int biomeIndex = biomeList.indexOf(startingBiome);

					    if(action == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null){
										    e.getClickedBlock().setBiome(biome[Math.min(biomeIndex+1, biome.length-1)]);
										    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
										    if (biomeIndex>=biome.length-1) {
									    		e.getClickedBlock().setBiome(biome[0]);
									    	}
			    }
									    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
										tool.setItemMeta(toolmeta);
		}
		//left click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == false) {
					    Biome startingBiome = e.getClickedBlock().getBiome();
					    List biomeList = Arrays.asList(biome);
					    int biomeIndex = biomeList.indexOf(startingBiome);

					    if(action == Action.LEFT_CLICK_BLOCK && e.getClickedBlock() != null){
										    e.getClickedBlock().setBiome(biome[Math.max(biomeIndex-1, 0)]);
										    e.getClickedBlock().getWorld().refreshChunk(clickedchunkx, clickedchunkz);
										    if (biomeIndex<=0) {
									    		e.getClickedBlock().setBiome(biome[biome.length-1]);
									    	}
									    }

									    toolmeta.setDisplayName(ChatColor.GOLD + e.getClickedBlock().getBiome().toString() + ":" + biomeIndex);
									  tool.setItemMeta(toolmeta);
									  }

		//sneak Left Click
		if (action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() == true ) { // Player is sneaking
			// This copy writes the same key as the copy branches in the plot-world blocks.
			plugin.data.set("this.plugin.data." + player.getName().toString() + ".biome", e.getClickedBlock().getBiome());
			plugin.data.saveConfig();
		    player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + e.getClickedBlock().getBiome().toString());
		}
		//sneak Right click
		if (action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking() == true  && e.getClickedBlock() != null) {
		    // With no copied biome, pasteBiome is null. The block keeps its biome, but the chunk
		    // is still refreshed and the tool renamed.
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
