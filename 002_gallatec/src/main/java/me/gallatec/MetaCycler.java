/*
 * Defines the plugin's entry class. On enable it loads three YAML configs, seeds defaults into the
 * empty ones, registers itself for events and constructs eleven other classes with the plugin. It
 * also answers a reload command and handles clicks made with either of two configured tool ids.
 * While PlotMe is enabled, each click goes to at most one of three permission and world branches.
 * That branch raises or lowers the data value of the clicked or targeted block, wrapping between 0
 * and 15, copies a block's id and data per player into data.yml on shift-left-click, or pastes
 * them on shift-right-click. The tools and blacklist configs are read again on every click, so a
 * reload takes effect on the next one.
 */
package me.gallatec;

import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and the listener for its own interaction handler, so the configs held
 * in its fields are shared by the command, reload and event code.
 */
public class MetaCycler extends JavaPlugin implements Listener {
	
	
	/**
	 * Created first in onEnable, because every Config below is obtained through it.
	 */
	ConfigManager manager;
	
	/**
	 * Holds the copied block per player, under the keys data.<name>.id and data.<name>.meta. Each
	 * new copy by the same player overwrites the last one.
	 */
	Config data;
	/**
	 * Supplies the main and secondary tool ids for MetaCycler and BiomeCycler. Cycler compares the
	 * held item's type id against the MetaCycler pair.
	 */
	Config tools;
	/**
	 * Supplies the "blacklist" list of block ids that Cycler refuses to change, plus a
	 * "pickblacklist" list written by setupConfigs.
	 */
	Config blacklist;
	
	/**
	 * The order of steps matters here. The three configs must be assigned before setupConfigs
	 * runs, because it writes into tools and blacklist, and the defaults are in place before any
	 * event can reach Cycler.
	 */
	@Override
	public void onEnable() {
		manager = new ConfigManager(this);
		
		System.out.println("MetaCycler by exampleauthor enabled");
		data = manager.getNewConfig("data.yml");
		tools = manager.getNewConfig("tools.yml");
		blacklist = manager.getNewConfig("blacklist.yml");
		setupConfigs();
		// Registers this instance, so Cycler below receives every PlayerInteractEvent.
		Bukkit.getPluginManager().registerEvents(this, this);
		// Each of these objects is built with the plugin and none is kept in a field, so only what
		// their own constructors do keeps them in effect.
		new blockBreakCancel(this);
		new blockUseCancel(this);
		new blockMessage(this);
		new entityPainting(this);
		new blockPlace(this);
		new MetaCyclerNoPlotMe(this);
		new BiomeCycler(this);
		new BiomeCyclerNoPlotMe(this);
		new commands(this);
		new noEggPort(this);
		new NoPlatePress(this);
	}
	
	@Override
	public void onDisable() {
		System.out.println("Metacycler disabled");
	}
	
	/**
	 * Seeds default values once. File.length returns 0 both for an empty file and for one that
	 * does not exist, so either case rewrites the defaults, while a file with any content is left
	 * as it is.
	 */
	public void setupConfigs() {
		File toolsFile = new File("plugins/MetaCycler/tools.yml");
		if(toolsFile.length() == 0) {
    	// Each tool value is a type id that Cycler compares with tool.getTypeId().
    	tools.set("MetaCycler.mainTool", 280);
    	tools.set("MetaCycler.secondaryTool", 374);
	    tools.set("BiomeCycler.mainTool", 370);
	    tools.set("BiomeCycler.secondaryTool", 369);
    	tools.saveConfig();
		}
		File blacklistFile = new File("plugins/MetaCycler/blacklist.yml");
		if(blacklistFile.length() == 0) {
			// The lists are stored as Integer arrays. This matters because Cycler later calls
			// contains with boxed block type ids.
			Integer[] id = { 175 };
			blacklist.set("blacklist", id);
			blacklist.saveConfig();
			Integer[] id2 = { 17 };
			blacklist.set("pickblacklist", id2);
			blacklist.saveConfig();
		}
	}
	
	/**
	 * Rereads all three configs. Cycler fetches its values from them on each event, so nothing
	 * else needs to be refreshed.
	 */
	public void reloadConfigs() {
		data.reloadConfig();
		tools.reloadConfig();
		blacklist.reloadConfig();
	}
	
	/**
	 * Always returns true, so the server never shows the command usage text. Only a single
	 * argument is acted on, and any other count of arguments does nothing.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("metacycler")) {
	        if (args.length == 1 ) {
	        	// The reload is permitted by the permission node, by op status, or by any sender
	        	// that is not a Player, such as the console.
	        	if (args[0].equalsIgnoreCase("reload") && (sender.hasPermission("metacycler.reload") || (sender.isOp()) || !(sender instanceof Player))) { 
	        		reloadConfigs();
	        		sender.sendMessage(ChatColor.GREEN + "All configs have been reloaded");
	        	} else {
	        		sender.sendMessage(ChatColor.RED + "You don't have permissions to reload the MetaCycler configs");
	        	}
	        }
	        return true;
		}
		return true;
	}

		/**
		 * Handles every interaction, but does all its work only while PlotMe is enabled. The three
		 * top-level branches cannot overlap. The first and second differ by op or plotbypass
		 * status, and the third requires a world that is not a plot world, so at most one branch
		 * runs per click. Inside a branch the action and sneaking state select at most one
		 * sub-block.
		 */
		@SuppressWarnings({ "deprecation", "unchecked" })
		@EventHandler
		public void Cycler(PlayerInteractEvent e) {

			if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {

				// Read on every click, so values loaded by a reload apply without re-registering
				// anything.
				int mainTool = tools.getInt("MetaCycler.mainTool");
				int secondaryTool = tools.getInt("MetaCycler.secondaryTool");
				// With a null transparency set, Bukkit treats only air as see-through. Because of
				// that, targetBlock is the first solid block along the player's view, up to 1000
				// blocks away.
				Block targetBlock = e.getPlayer().getTargetBlock(null, 1000);
				int blockId = targetBlock.getTypeId();
				ItemStack tool = e.getPlayer().getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Action action = e.getAction();
				Player player = e.getPlayer();
				// An unchecked cast of the YAML list. contains works here because the seeded
				// values are Integers and getTypeId() autoboxes to Integer.
				List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");

				// plotId selects the Plot whose owner and allowed list are checked, while targetid
				// is the id passed to the availability check.
				String plotId = PlotManager.getPlotId(player.getTargetBlock(null, 1024).getLocation());
				Plot localPlotTarget = PlotManager.getPlotById(player, plotId);
				String targetid = PlotManager.getPlotId(player.getTargetBlock(null, 2048).getLocation());

				// There are three branches. This one covers non-op players without plotbypass in a plot world, who
				// must pass the street and ownership checks. The next covers ops or holders of
				// metacycler.plotbypass in a plot world, with no plot checks. The last covers ops
				// or holders of metacycler.use outside plot worlds.
				if(((tool.getTypeId() == mainTool) || tool.getTypeId() == secondaryTool) && (!player.isOp() && !player.hasPermission("metacycler.plotbypass")) && (PlotManager.isPlotWorld(targetBlock))) {
				                
				    // Each edit path in this branch passes two gates in turn before touching a
				    // block. The target id must pass the availability test, or the player is told
				    // it is a street. The player must then own the plot or be allowed on it, or
				    // the player is told it is not their plot.
				    if(action == Action.RIGHT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
				    	if((targetid != "") && (!PlotManager.isPlotAvailable(targetid, player))){
							// The owner is compared case-insensitively. The allowed check looks for
							// the lower-cased player name among the names of the lower-cased,
							// comma-separated allowed list.
							if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())) || (entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))){
						        byte clickedmeta = e.getClickedBlock().getData();
								// The clicked block and the targeted block are both tested. If
								// either one is listed, the event is cancelled and nothing
								// changes, unless the player has metacycler.blacklist.bypass.
								if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
									player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
									e.setCancelled(true);
									return;
								}
								if(action == Action.RIGHT_CLICK_BLOCK) {
									// The pre-increment stores the new value before it is tested.
									// Data values cycle within 0 to 15. From 15 the step writes
									// 16, and the clicked block is then set back to 0, which the
									// name below shows.
									e.getClickedBlock().setData(++clickedmeta);
									if(clickedmeta > 15) {
										e.getClickedBlock().setData(clickedmeta = 0);
									}
								}
								// blockId was read from targetBlock before the change, so the name
								// pairs that id with the new data. For example, type 35 at data 15
								// on a right click becomes "35:0".
								toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
								tool.setItemMeta(toolmeta);
							} else {
								player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
							}
				    	} else {
				    		player.sendMessage(ChatColor.RED + "You can't edit a street.");
				    	}
				    }
				    // A click in the air has no clicked block, so this path edits targetBlock and
				    // checks only that block against the blacklist.
				    if(action == Action.RIGHT_CLICK_AIR && !e.getPlayer().isSneaking()) {
						if((targetid != "") && (!PlotManager.isPlotAvailable(targetid, player))){
							if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())) || (entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))){
						        byte meta = targetBlock.getData();
								if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
									player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
									e.setCancelled(true);
									return;
								}
								
						    	// Before any change, every block in the line of sight, up to 20
						    	// blocks, is tested against every entity within 20 blocks on each
						    	// axis. An entity less than 2.0 blocks from any of those blocks
						    	// cancels the event and leaves the block unchanged. Only the
						    	// right-click-air paths run this test.
						    	int range = 20;
							    Block[] bs = player.getLineOfSight(null, range).toArray(new Block[0]);
							    List<Entity> near = player.getNearbyEntities(range, range, range);
								    
							    for (Block b : bs) 
							    {
							        for (Entity ent : near) 
							        {
							            if ((ent.getLocation().distance(b.getLocation()) < 2.0D)) {
							              e.setCancelled(true); // cancel the event
							              return;
							            }
							        }
							    } 
							    // The same increment-and-wrap rule as the right-click-block path,
							    // applied to the targeted block: a target at 15 is written as 16
							    // and then set to 0.
							    targetBlock.setData(++meta);
							    if(meta > 15) {
							    	targetBlock.setData(meta = 0);
							    }
							    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
							    tool.setItemMeta(toolmeta);
							} else {
								player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You can't edit a street.");
						}
				    }
				                
				    // Lowers the data value of the clicked block, with the same plot gates and
				    // blacklist rule as raising it.
				    if(action == Action.LEFT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
						if((targetid != "") && (!PlotManager.isPlotAvailable(targetid, player))){
							if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())) || (entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))){
						        byte clickedmeta = e.getClickedBlock().getData();
								if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
									player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
									e.setCancelled(true);
									return;
								}
								if(action == Action.LEFT_CLICK_BLOCK) {
									// The decrement mirrors the increment. From 0 the step writes
									// -1, and the clicked block is then set to 15, which the tool
									// name shows.
									e.getClickedBlock().setData(--clickedmeta);
									if(clickedmeta < 0) {
										e.getClickedBlock().setData(clickedmeta = 15);
									}
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
								tool.setItemMeta(toolmeta);
							} else {
								player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
							}
				    	} else {
				    		player.sendMessage(ChatColor.RED + "You can't edit a street.");
				    	}
				    }
				    // Lowers the data value of the targeted block, without the entity test used by
				    // the right-click-air path: a target at 0 becomes 15.
				    if(action == Action.LEFT_CLICK_AIR && !e.getPlayer().isSneaking()) {
						if((targetid != "") && (!PlotManager.isPlotAvailable(targetid, player))){
							if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())) || (entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))){
						        byte meta = targetBlock.getData();
								if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
									player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
									e.setCancelled(true);
									return;
								}
							    targetBlock.setData(--meta);
							    if(meta < 0) {
							    	targetBlock.setData(meta = 15);
							    }
							    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
							    tool.setItemMeta(toolmeta);
							} else {
								player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You can't edit a street.");
						}
				    }

				    // These locals only feed the confirmation message. The stored values are read
				    // from the clicked block again.
				    byte tempmeta = 0;
				    int tempid = 0;
				    // Copying goes through only the blacklist check here, without the street and
				    // ownership gates, and it changes no block.
				    if(action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "We don't allow copying double plants meta data because it creates chunk errors and permanent crashes!");
							e.setCancelled(true);
							return;
						}
						tempmeta = e.getClickedBlock().getData();
					    tempid = e.getClickedBlock().getTypeId(); 
					    
				        // Stored under the player's name and written to disk at once with
				        // saveConfig, so a copy remains available for a later paste.
				        data.set("data." + player.getName().toString() + ".meta", e.getClickedBlock().getData());
				        data.set("data." + player.getName().toString() + ".id", e.getClickedBlock().getTypeId());
				        data.saveConfig();
					    
				        player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
				        
					}
				    // The paste path passes the same street, ownership and blacklist gates as the
				    // edit paths.
				    if(action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
						if((targetid != "") && (!PlotManager.isPlotAvailable(targetid, player))){
							if((localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())) || (entityPainting.isAllowedOnPlot(localPlotTarget, player.getName().toString()))){
						        byte meta = e.getClickedBlock().getData();
								if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
									player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
									e.setCancelled(true);
									return;
								}
						        // Shift-right-click pastes the stored id and data. With no prior
						        // copy nothing is pasted. The false argument applies the
						        // change without a physics update.
						        if (data.get("data." + e.getPlayer().getName().toString() + ".id") != null) e.getClickedBlock().setTypeIdAndData(data.getInt("data." + e.getPlayer().getName().toString() + ".id"), (byte) + data.getInt("data." + e.getPlayer().getName().toString() + ".meta"), false);
							    // meta was read before the paste, so the tool name shows the
							    // clicked block's old data next to the targeted block's id, not
							    // the pasted values.
							    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
							    tool.setItemMeta(toolmeta);
							} else {
								player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
							}
				    	} else {
				    		player.sendMessage(ChatColor.RED + "You can't edit a street.");
				    	}
				    }
				}
				  
				// The same paths as the first branch, without the street and ownership gates, for
				// ops and plotbypass holders in plot worlds. Only the blacklist, with its bypass
				// permission, still applies.
				if((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && (player.isOp() || player.hasPermission("metacycler.plotbypass")) && (PlotManager.isPlotWorld(targetBlock))) {
			                
				    if(action == Action.RIGHT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
				        byte clickedmeta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
						if(action == Action.RIGHT_CLICK_BLOCK) {
							e.getClickedBlock().setData(++clickedmeta);
							if(clickedmeta > 15) {
								e.getClickedBlock().setData(clickedmeta = 0);
							}
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
						tool.setItemMeta(toolmeta);
				    }
				    // Edits the targeted block and runs the same 20-block entity test as the first
				    // branch before changing anything.
				    if(action == Action.RIGHT_CLICK_AIR && !e.getPlayer().isSneaking()) {
				        byte meta = targetBlock.getData();
						if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
						
						int range = 20;
					    Block[] bs = player.getLineOfSight(null, range).toArray(new Block[0]);
					    List<Entity> near = player.getNearbyEntities(range, range, range);
						    
					    for (Block b : bs) 
					    {
					        for (Entity ent : near) 
					        {
					            if ((ent.getLocation().distance(b.getLocation()) < 2.0D)) {
					              e.setCancelled(true); // cancel the event
					              return;
					            }
					        }
					    } 
					    targetBlock.setData(++meta);
					    if(meta > 15) {
					    	targetBlock.setData(meta = 0);
					    }
					    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
					    tool.setItemMeta(toolmeta);
				    }
				                
				    // From data 0 the block is written as -1 and then set to 15. From 7 it simply
				    // becomes 6.
				    if(action == Action.LEFT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
				        byte clickedmeta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
						if(action == Action.LEFT_CLICK_BLOCK) {
							e.getClickedBlock().setData(--clickedmeta);
							if(clickedmeta < 0) {
								e.getClickedBlock().setData(clickedmeta = 15);
							}
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
						tool.setItemMeta(toolmeta);

				    }
				    if(action == Action.LEFT_CLICK_AIR && !e.getPlayer().isSneaking()) {
				        byte meta = targetBlock.getData();
						if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
					    targetBlock.setData(--meta);
					    if(meta < 0) {
					    	targetBlock.setData(meta = 15);
					    }
					    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
					    tool.setItemMeta(toolmeta);
				    }
			    
				    byte tempmeta = 0;
				    int tempid = 0;
				    // Copying stores the clicked block's id and data for this player, replacing
				    // any earlier copy. A blacklisted block is refused with a cancelled event.
				    if(action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "We don't allow copying double plants meta data because it creates chunk errors and permanent crashes!");
							e.setCancelled(true);
							return;
						}		    	
				        tempmeta = e.getClickedBlock().getData();
				        tempid = e.getClickedBlock().getTypeId();
				        
				        data.set("data." + player.getName().toString() + ".meta", e.getClickedBlock().getData());
				        data.set("data." + player.getName().toString() + ".id", e.getClickedBlock().getTypeId());
				        data.saveConfig();
				        
				        player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
				         
				         
				    }
				    if(action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
				        byte meta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
				        // The paste happens only when an id was stored earlier, and the data is
				        // narrowed to a byte. The tool is renamed whether or not anything was
				        // pasted.
				        if (data.get("data." + e.getPlayer().getName().toString() + ".id") != null) e.getClickedBlock().setTypeIdAndData(data.getInt("data." + e.getPlayer().getName().toString() + ".id"), (byte) + data.getInt("data." + e.getPlayer().getName().toString() + ".meta"), false);
					    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
					    tool.setItemMeta(toolmeta);
    
				    }
				}
				  
				// Outside plot worlds only ops or holders of metacycler.use get here. It uses the
				// same actions and blacklist rules as the bypass branch, with no PlotMe plot
				// lookups involved in its decisions.
				if((tool.getTypeId() == mainTool || tool.getTypeId() == secondaryTool) && (player.isOp() || player.hasPermission("metacycler.use")) && (!PlotManager.isPlotWorld(targetBlock))) {
				                    
				    if(action == Action.RIGHT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
				    	byte clickedmeta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}			    	
				    	if(action == Action.RIGHT_CLICK_BLOCK) {
					    	e.getClickedBlock().setData(++clickedmeta);
					    	if(clickedmeta > 15) {
					    		e.getClickedBlock().setData(clickedmeta = 0);
					    	}
				    	}
				    	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
				        tool.setItemMeta(toolmeta);
				    }
				    if(action == Action.RIGHT_CLICK_AIR && !e.getPlayer().isSneaking()) {
				        byte meta = targetBlock.getData();
						if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
						
						// Any entity near the line of sight cancels the event before the targeted
						// block is touched, as in the other branches.
						int range = 20;
					    Block[] bs = player.getLineOfSight(null, range).toArray(new Block[0]);
					    List<Entity> near = player.getNearbyEntities(range, range, range);
						    
					    for (Block b : bs) 
					    {
					        for (Entity ent : near) 
					        {
					            if ((ent.getLocation().distance(b.getLocation()) < 2.0D)) {
					              e.setCancelled(true); // cancel the event
					              return;
					            }
					        }
					    } 
					    targetBlock.setData(++meta);
					    if(meta > 15) {
					    	targetBlock.setData(meta = 0);
					    }
					    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
					    tool.setItemMeta(toolmeta);
				    }
				                
				    // Lowers the clicked block's data with wraparound. When either the clicked or
				    // the targeted block is listed, the blacklist check cancels the event first.
				    if(action == Action.LEFT_CLICK_BLOCK && !e.getPlayer().isSneaking()) {
						byte clickedmeta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}			    	
				    	if(action == Action.LEFT_CLICK_BLOCK) {
					    	e.getClickedBlock().setData(--clickedmeta);
					    	if(clickedmeta < 0) {
					    		e.getClickedBlock().setData(clickedmeta = 15);
					    	}
				    	}
				    	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + clickedmeta);
				        tool.setItemMeta(toolmeta);
				    }
				    // The targeted block is decremented with no entity test, the same as in the
				    // other two branches.
				    if(action == Action.LEFT_CLICK_AIR && !e.getPlayer().isSneaking()) {
				    	byte meta = targetBlock.getData();
						if((blacklists.contains(targetBlock.getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
					    targetBlock.setData(--meta);
					    if(meta < 0) {
					    	targetBlock.setData(meta = 15);
					    }
					    toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
					    tool.setItemMeta(toolmeta);
				    }

				    byte tempmeta = 0;
				    int tempid = 0;
				    // Shares the data.<name> keys with the plot-world branches, so a block copied
				    // in one world can be pasted in another.
				    if(action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "We don't allow copying double plants meta data because it creates chunk errors and permanent crashes!");
							e.setCancelled(true);
							return;
						}		    	
				        tempmeta = e.getClickedBlock().getData();
				        tempid = e.getClickedBlock().getTypeId();
				        
				        data.set("data." + player.getName().toString() + ".meta", e.getClickedBlock().getData());
				        data.set("data." + player.getName().toString() + ".id", e.getClickedBlock().getTypeId());
				        data.saveConfig();
				        
				        player.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
				    }
				    if(action == Action.RIGHT_CLICK_BLOCK && e.getPlayer().isSneaking()) {
						byte meta = e.getClickedBlock().getData();
						if((blacklists.contains(targetBlock.getTypeId()) || blacklists.contains(e.getClickedBlock().getTypeId())) && (!player.hasPermission("metacycler.blacklist.bypass"))){
							player.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
				        // With no stored id for this player, the block stays as it is, but the
				        // tool name below is still rewritten.
				        if (data.get("data." + e.getPlayer().getName().toString() + ".id") != null) e.getClickedBlock().setTypeIdAndData(data.getInt("data." + e.getPlayer().getName().toString() + ".id"), (byte) + data.getInt("data." + e.getPlayer().getName().toString() + ".meta"), false);
				        toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ":" + meta);
				        tool.setItemMeta(toolmeta);
				    }
				}
			}
		}
}
