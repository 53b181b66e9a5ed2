package me.gallatec;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.gallatec.PlotMe.MetaCyclerPlotMe;
import me.gallatec.PlotSquared.BiomeCyclerPlotSquared;
import me.gallatec.PlotSquared.MetaCyclerPlotSquared;
import me.gallatec.PlotSquared.PaintingCyclerPlotSquared;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. It owns data.yml, tools.yml and blacklist.yml, which the listeners read
 * through these public fields.
 */
public class MetaCycler  extends JavaPlugin  implements Listener {

	// Create an instance of the ConfigManager
	ConfigManager manager;
	// Config objects for data.yml, tools.yml and blacklist.yml
	public Config data, tools, blacklist;
	
	// This will run when your plugin is enabled.
	@Override
	public void onEnable() {
		System.out.println("MetaCycler by jdoe enabled");	
		
		// Setup the ConfigManager with the JavaPlugin instance
		setupConfigs();
		Bukkit.getPluginManager().registerEvents(this, this);
		//Registers Events for the listeners
		new blockBreakCancel(this);
		new blockUseCancel(this);
		new blockMessage(this);
		// With PlotSquared, PaintingCyclerPlotSquared cycles paintings in its place.
		if(!isPluginEnabled("PlotSquared")){
			new entityPainting(this);
		}
		new blockPlace(this);
		// Each listener registers itself in its constructor, so the instances need no reference
		// here.
		new BiomeCycler(this);
		new noEggPort(this);
		new NoPlatePress(this);
		// The PlotSquared listeners are added alongside the general ones, entityPainting aside.
		if(isPluginEnabled("PlotSquared")){
			new MetaCyclerPlotSquared(this);
			new BiomeCyclerPlotSquared(this);
			new PaintingCyclerPlotSquared(this);
		}
		if(isPluginEnabled("PlotMe")){
			new MetaCyclerPlotMe(this);
		}
		// MetaCyclerNoPlotMe runs only when neither plot plugin is loaded.
		if(!isPluginEnabled("PlotMe") && !isPluginEnabled("PlotSquared")){
			new MetaCyclerNoPlotMe(this);
		}

		
		//Metrics engineer
		 try {
	          // A Metrics failure is only logged, and enabling continues.
	          Metrics metrics = new Metrics (this);
	          metrics.start(); 
	        } catch (IOException e) { 
	         	e.printStackTrace(); 
	        }
		//reloads configs to make sure they are their
		reloadConfigs();
		

		
	}
	
	// This will run when your plugin is disabled.
	@Override
	public void onDisable() {
		System.out.println("Metacycler disabled");
	}

	
	/**
	 * Checks only that the plugin is loaded, so this is also true for a plugin that is present but
	 * disabled.
	 */
	public boolean isPluginEnabled(String pluginName){//checks if a plugin with this name is loaded
	  	  if(Bukkit.getPluginManager().getPlugin(pluginName) == null){
	  		return false;
	  	  }
	  	  else{
	  		return true;
	  	  }
	  }
	

	// Create the config
	public void setupConfigs() {
		manager = new ConfigManager(this);
		data = manager.getNewConfig("data.yml");
		tools = manager.getNewConfig("tools.yml");
		blacklist = manager.getNewConfig("blacklist.yml");

		
		//added config
		File toolsFile = new File("plugins/MetaCycler/tools.yml");
		// File.length() is 0 both for an empty file and for a missing one, so defaults are written
		// only in those cases. The path is relative to the server's working directory.
		if(toolsFile.length() == 0){
			tools.set("MetaCycler.mainTool", 280);
			tools.set("MetaCycler.secondaryTool", 374);
			tools.set("BiomeCycler.mainTool", 370);
			tools.set("BiomeCycler.secondaryTool", 369);
	    	tools.saveConfig();
		}
		//added config
		//blacklist file config
		File blacklistFile = new File("plugins/MetaCycler/blacklist.yml");
		// Same rule as tools.yml: the defaults are written only when the file is empty or missing.
		if(blacklistFile.length() ==0){
					Integer[] id = {175}; //list of blocks that can't be modified by MetaCycler
				    blacklist.set("blacklist", id);
				    blacklist.saveConfig();
				    Integer[] id2 = {17}; //list of blocks that can't be picked by PickBlock
				    blacklist.set("pickblacklist", id2);
				    blacklist.saveConfig();
		}
		
	}
	
	
	/**
	 * Returns true, and tells the player, only when the id is listed and the player lacks the
	 * bypass permission.
	 */
	public boolean blacklisted(int id, Player player){
		List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");
		if (blacklists.contains(id) || blacklists.contains(id)){
			if(!player.hasPermission("metacycler.blacklist.bypass")){
				player.sendMessage(ChatColor.RED + "Sorry, the block id "+id+" is not allowed to be changed!");
				return true;
			}else{
				return false;
			}
		}else {
			return false; 
		}
	}
	
	
	// Function to reload all the configs in one fell swoop
	public void reloadConfigs() {
		data.reloadConfig();	
		tools.reloadConfig();
		blacklist.reloadConfig();
		
	}
	//Gets the loaded WorldGuard plugin, or null if it isn't there
	public WorldGuardPlugin getWorldGuard(){
		 Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
		 if (plugin == null || !(plugin instanceof WorldGuardPlugin)){
			 return null;
		 }else{
			 return (WorldGuardPlugin) plugin;
		 }
	}
	//searches for any non-player entity near the player's line of sight
    public boolean entityFind (Player player){
    	// Looks for a non-player entity within 2 blocks of any block on the sight line, up to 20
    	// blocks out. It returns on the first match.
    	int range = 20;
        Block[] lineOfSight = player.getLineOfSight(null, range).toArray(new Block[0]);
        List<Entity> near = player.getNearbyEntities(range,range,range);
        for (Block block : lineOfSight) {
            for (Entity entity : near) {
                if (entity.getLocation().distance(block.getLocation()) < 2 && entity.getType() != EntityType.PLAYER) {
                    return true;
                }
            }
        }
        return false;
    }
	

	// Commands
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		// Only "/metacycler reload" does anything. Every path returns true, so Bukkit never prints
		// the usage text.
		if (commandLabel.equalsIgnoreCase("metacycler") ) {
			
			// Register /metacycler and all of its aliases
			if(args.length == 1){
			
			// The console may always reload. Players need the reload permission or op.
			if(args[0].equalsIgnoreCase("reload")
					&& ( sender.hasPermission("metacycler.reload") || sender.isOp() || !(sender instanceof Player) )) { // Register metacycler reload
				// Reload config
				reloadConfigs();
				sender.sendMessage(ChatColor.GREEN + "All configs have been reloaded");
			}else{
				sender.sendMessage(ChatColor.RED + "You don't have permissions to reload the MetaCycler configs");
			}
		} else {
			return true;
			}
		} else {
			return true;
			}
		return true;
	}				

}
