package me.gallatec;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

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

/**
 * Listener that changes the biome of the targeted block with the tools configured under
 * BiomeCycler. It registers itself when constructed, so creating it once is enough.
 */
public class BiomeCycler implements Listener{
	
	ConfigManager manager;
	Config data;
	private MetaCycler plugin;
	
	public BiomeCycler(MetaCycler plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * Returns null when no plugin is called WorldGuard, or when the plugin with that name is not a
	 * WorldGuardPlugin.
	 */
	private WorldGuardPlugin getWorldGuard(){
		Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		if (plugin == null || !(plugin instanceof WorldGuardPlugin)){
			return null;
		}else{
			return (WorldGuardPlugin) plugin;
		}
	}
	
	
	
	@EventHandler
	public void Cycler(PlayerInteractEvent e){
		// Any exception thrown below ends the handler silently, so a failed step leaves the block
		// and the tool unchanged.
		try {
		
		int mainTool = plugin.tools.getInt("BiomeCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("BiomeCycler.secondaryTool");
		
		//can't use if metacycler if PlotMe or PlotSquared is running
		if(!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe") &&
				!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotSquared")
				){
		
			//local variables
			final Action action = e.getAction();
			Block targetBlock = null;
			if(action == Action.LEFT_CLICK_AIR ||  action == Action.RIGHT_CLICK_AIR ){
				// Clicks in the air act on the first block in the line of sight, up to 1000 blocks
				// away.
				targetBlock = e.getPlayer().getTargetBlock(null, 1000);
			}
			else if(action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK){
				targetBlock = e.getClickedBlock();
			}
			//fails (and is caught below) when no target block was found
			targetBlock.getTypeId();
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Player player =  e.getPlayer();
			Biome[] biome = Biome.values();
			String playerName = player.getName().toString();
			// The chunk of the block that is changed. Block clicks set them again from the clicked
			// block's chunk.
			int clickedchunkx = targetBlock.getChunk().getX();
			int clickedchunkz = targetBlock.getChunk().getZ();
			//worldguard check 
			final WorldGuardPlugin guard = getWorldGuard();
			// Without WorldGuard, guard is null and this call throws. The catch above then ends
			// the handler, so nothing changes.
			guard.wrapPlayer(player);
			
			//only works when left/right clicking block
			if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK){
				if(e.getClickedBlock() == null) return;
				clickedchunkx = e.getClickedBlock().getChunk().getX();
				clickedchunkz = e.getClickedBlock().getChunk().getZ();
			}
			
			//Checks if the tool being used is the BiomeCycler
			if( tool.getTypeId() != mainTool && tool.getTypeId() != secondaryTool){
				return;
			}
			
			//checks and cancels if players hasn't permissions to use the item
			if( !player.isOp() && !player.hasPermission("metacycler.use") ){
				return;
			}
			
			//checks to see action right or left click is being performed
			if(action != Action.RIGHT_CLICK_BLOCK && action != Action.RIGHT_CLICK_AIR && action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK){
				return;
			}
			//checks worldguard if the player has build permissions
			if(!guard.canBuild(player, targetBlock) && !player.hasPermission("metacycler.wgbypass") && !player.isOp()){
				player.sendMessage(ChatColor.RED + "You can not edit this region");
				return;
			}

			//obtains the biome of the clicked block and stores it
			Biome startingBiome = targetBlock.getBiome();
			
			//stores all the biomes
			 final List biomeList = Arrays.asList(biome);
			 //picks the index of the current biome being used
			 int biomeIndex = biomeList.indexOf(startingBiome);
				
			//checks if player is sneaking or not
			if(!player.isSneaking()){
				//right clicking steps though the biomes and left clicking will return to the previous biome
				  if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR ){
					  // Right click steps forward in Biome.values() order. From the last index
					  // the result is replaced by index 0. For example, index 10 becomes 11, and
					  // the last index becomes 0.
					  targetBlock.setBiome(biome[Math.min(biomeIndex+1, biome.length-1)]);
					if (biomeIndex >= biome.length-1 ) {targetBlock.setBiome(biome[0]);}
			  }
				//left clicking takes biomes backwards 
				if(action == Action.LEFT_CLICK_BLOCK ||  action == Action.LEFT_CLICK_AIR ){
					 // Left click steps back. At index 0 the result is replaced by the last index.
					 // For example, index 5 becomes 4.
					 targetBlock.setBiome(biome[Math.max(biomeIndex-1, 0)]);
					 if (biomeIndex <= 0 ) {targetBlock.setBiome(biome[biome.length-1]);}
				}
			}
			//allows copying and pasting of biome IDs
			
			//if player is sneaking then do this
			if (player.isSneaking() ){
				//left click copies biome id
				if(action == Action.LEFT_CLICK_BLOCK ||  action == Action.LEFT_CLICK_AIR ){
					// A sneaking left click stores the block's biome under the player's name in
					// data.yml and saves at once. A later paste reads that value back.
					this.plugin.data.set("data."+player.getName().toString()+".biome", targetBlock.getBiome());
					this.plugin.data.saveConfig();
					
					player.sendMessage(ChatColor.DARK_AQUA + "You have copied the biome: " + targetBlock.getBiome().toString());
				}
				//paste biome
				if(action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR){
					// The paste reads the biome stored for this player's name. Before any copy
					// there is none, and the block keeps its biome.
					Biome pasteBiome = (Biome) this.plugin.data.get("data."+playerName+".biome");
					if (pasteBiome != null) { targetBlock.setBiome(pasteBiome); }
				}
			}
			//sets the name of the tool 
			ChatColor gold = ChatColor.GOLD;
			// The held tool is renamed to the block's biome after any click, so its name always
			// shows the current result.
			toolmeta.setDisplayName(gold+targetBlock.getBiome().toString());
			tool.setItemMeta(toolmeta);
			
			//refreshes chunk so that changes can take effect immediately
			targetBlock.getWorld().refreshChunk(clickedchunkx,clickedchunkz);

			}
		}catch (Exception ex){}
	}
}
