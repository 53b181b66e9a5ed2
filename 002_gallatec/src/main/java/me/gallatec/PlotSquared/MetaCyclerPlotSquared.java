/*
 * Lets a player holding one of two configured tool items change the data value (0 to 15) of the
 * block they target, or copy and paste a block id with its data. The constructor registers this
 * listener and creates the PlotSquared API handle that both event handlers use to test plot worlds
 * and find plots. Cycler sends each click through one of three guarded branches: plot worlds for
 * ordinary players, plot worlds for ops or plotbypass holders, and other worlds checked against
 * WorldGuard build rights. itemChange turns a sneaking hotbar scroll into a one-step change. Tool
 * ids and the blacklist come from the plugin's configs, and copied values are kept in its data
 * config under the player's name.
 */
package me.gallatec.PlotSquared;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.intellectualcrafters.plot.object.Plot;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.List;

import me.gallatec.MetaCycler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class MetaCyclerPlotSquared implements Listener {
	
	/**
	 * Owner of the data, tools and blacklist configs read here, and the plugin passed to the
	 * scheduler and to event registration.
	 */
	private MetaCycler plugin;
	/**
	 * Handle used to tell plot worlds apart and to look up the plot at a block location.
	 */
	private PlotAPI API;
	
//Register events(@EventHandler code is under here)	
	public MetaCyclerPlotSquared(MetaCycler plugin) {
		// Registering in the constructor means that creating an instance is enough for both
		// handlers to start receiving events.
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.API = new PlotAPI(null);
	}
//blackListed code	
	public boolean blacklisted(int id, Player P) {
		// Returns true only when the id is listed and the player lacks the bypass permission, and
		// in that case also sends the refusal message; itemChange calls this before each block
		// write.
		List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");
		if (blacklists.contains(id) == true || blacklists.contains(id) == true) {
			if (!P.hasPermission("metacycler.plugin.blacklist.bypass")) {
				P.sendMessage(ChatColor.RED + "Sorry, the block id " + id + " is not allowed to be changed!");
				return true;
			}
		}
		return false;
	}
//reload configs	
	  public void reloadConfigs() {
	    this.plugin.data.reloadConfig();
	    this.plugin.tools.reloadConfig();
	    this.plugin.blacklist.reloadConfig();
	  }
//worldguard code
	  private WorldGuardPlugin getWorldGuard() {
			// Returns null when no plugin named WorldGuard is loaded or when it has another type.
			Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
			if ((plugin == null) || (!(plugin instanceof WorldGuardPlugin))) {
				return null;
			}

			return (WorldGuardPlugin) plugin;
	  }
//entity detection code
	public boolean entityFind(Player P) {
		
		// Reports whether a non-player entity sits close to the player's sight line; air clicks
		// are cancelled when this returns true.
		int range = 20;
		
		// Blocks along the player's view, at most 20 blocks out.
		Block[] sight = P.getLineOfSight(null, range).toArray(new Block[0]);
		 
	    // The search box reaches 20 blocks out on each axis, matching the sight range.
	    List<Entity> near = P.getNearbyEntities(range, range, range);
	    
	    // Checks each sight block against each nearby entity and stops at the first match; an
	    // entity 1.5 blocks from any sight block counts, one exactly 2 blocks away does not.
	    for(Block b : sight) {
	    	for(Entity ent : near) {
	    		if(ent.getLocation().distance(b.getLocation()) < 2) {
	    			if(!(ent.getType() == EntityType.PLAYER)) {
	    				return true;
	    			}	
	    		}
	    	}
	    } 
		return false;
	    
	    
	}
//update the block he is looking at
	public void delayedUpdate(final Location L, final int ID, final byte META) {
		 // Runs on the main server thread 2 ticks later, writes the id and data with physics off,
		 // then resends the chunk so clients see the change.
		 Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable(){
		      public void run() {
		    	L.getBlock().setTypeIdAndData(ID, META, false);
		    	L.getWorld().refreshChunk(L.getChunk().getX(), L.getChunk().getZ());
	 		  }
		      }, 2L);
	}
	

	@SuppressWarnings("deprecation")
	@EventHandler
	public void Cycler(PlayerInteractEvent e) {
		
		// These four actions are every click action except PHYSICAL, so pressure-plate and similar
		// triggers are ignored.
		if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK ) {
			
			// Nothing below runs unless PlotSquared is enabled, the non-plot-world WorldGuard
			// branch included.
			if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotSquared")) { 
			
				int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
				int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");
		    	Action A = e.getAction();
		    	Player P = e.getPlayer();
		    	Block targetBlock = null;
		    	
		    	// Air clicks have no clicked block, so the block in the view line up to 1000
		    	// blocks away is used instead.
		    	if (A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) {
			    	targetBlock = e.getPlayer().getTargetBlock(null, 1000);
		    	} 
		    	
				if (A == Action.RIGHT_CLICK_BLOCK || A == Action.LEFT_CLICK_BLOCK) {
			    	targetBlock = e.getClickedBlock();
		    	}

		    	// blockId only feeds the tool's display name; it stays 0 if reading the type
		    	// throws.
		    	int blockId = 0;
		    	
		    	try {
		    		blockId = targetBlock.getTypeId();
		    	} catch (Exception ex) {}
				ItemStack tool = e.getPlayer().getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				
				List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");
				
				// targetPlot stays null when the lookup throws, which the first branch treats like
				// a road.
				Plot targetPlot = null;
				try {
					targetPlot = API.getPlot(targetBlock.getLocation());
				} catch (Exception ex) {
					}
		    	
				// Non-op players without metacycler.plotbypass in a plot world, limited to their own or added plots.
				if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool) ) 
						&& (P.isOp() == false) && (P.hasPermission("metacycler.plotbypass") == false)
						&& (API.isPlotWorld(targetBlock.getWorld()))
						&& ( 	(A == Action.RIGHT_CLICK_BLOCK) 
								|| (A == Action.RIGHT_CLICK_AIR) 
								|| (A == Action.LEFT_CLICK_AIR)
								|| (A == Action.LEFT_CLICK_BLOCK)
							)

						) { 
					
					// A blacklisted block cancels the event and ends the handler before anything
					// is changed or copied.
					if (((blacklists.contains(targetBlock.getTypeId()) == true) || (blacklists.contains(targetBlock.getTypeId()) == true))
							&& (!P.hasPermission("metacycler.plugin.blacklist.bypass"))) {
						
						P.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
						e.setCancelled(true);
						return;
					}
					
					// Only air clicks are checked for nearby entities, since a block click names
					// its block directly.
					if ((A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) && (entityFind(P) == true)) {
						e.setCancelled(true);
						return;
					}
					
					// A missing plot or one with no owner gives the road message; otherwise
					// owners, added players and trusted players may edit.
					if (targetPlot != null && targetPlot.hasOwner()) {

						if(targetPlot.owner.equals(P.getUniqueId()) || (targetPlot.isAdded(P.getUniqueId()) || targetPlot.trusted.contains(P.getUniqueId()))) {
							
							if (P.isSneaking() == false) {
								// Cycling example: data 15 with a right click gives 16, which is
								// written and then reset to 0; with a left click, data 0 gives -1,
								// which is reset to 15.
								byte clickedmeta = targetBlock.getData();
							    if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK ) {
							    	clickedmeta++;
							    	// This branch writes the type and data with physics off and
							    	// resends the chunk, while the other two branches use setData.
							    	targetBlock.setTypeIdAndData(targetBlock.getTypeId(), clickedmeta, false);
							    	targetBlock.getWorld().refreshChunk(targetBlock.getChunk().getX(), targetBlock.getChunk().getZ());
							    	if (clickedmeta > 15) {
							    		targetBlock.setData((byte)0);
							    	}
							    	// The name shows id:data, and replacing "16" with "0" makes
							    	// the wrapped case read 0 as the block now does.
							    	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("16","0"));
									tool.setItemMeta(toolmeta);
							    }
							    if (A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK) {
								   	targetBlock.setData(--clickedmeta);
								   	if (clickedmeta < 0) {
								   		targetBlock.setData((byte)15);
								   	}
								   	// Replacing "-1" with "15" makes the name match the block
								   	// after a wrap below zero.
								   	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("-1","15"));
									tool.setItemMeta(toolmeta);
							    }
							}
							
							if (P.isSneaking() == true) {
								
								if (P.getGameMode() == GameMode.CREATIVE) {
									if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK) {
										// The data is read before the paste, so the tool name
										// shows the block's old id and data rather than the pasted
										// values.
										byte meta = targetBlock.getData();
										
				    					// Pastes the stored id and data with physics off. If
				    					// nothing was copied yet, nothing is pasted.
				    					if (this.plugin.data.get("plugin.data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".id"), (byte)this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".meta"), false);
				    					
				    					toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + meta);
				    					tool.setItemMeta(toolmeta);
									}
								} else {
									// Any sneaking click outside Creative lands here, the left
									// click that copies included.
									P.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
								}
							}
						} else {
							P.sendMessage(ChatColor.RED + "This is either not your plot or your not added to it.");
						}
					}  else {
						P.sendMessage(ChatColor.RED + "You can't edit the road!");
					}
					
				    // This copy sits outside the ownership checks, so a sneaking left click that
				    // passes the blacklist and entity tests stores the values in any plot-world
				    // location and in any game mode.
				    if ((P.isSneaking() == true) && ((A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK))) {
				        byte tempmeta = (byte) 0;
				        int tempid = 0;
					       	tempmeta = targetBlock.getData();
				       	tempid = targetBlock.getTypeId();
				        			       	
				       	// Stored under plugin.data.<player name>.meta and .id, which the paste
				       	// code reads back; each copy saves the data file at once.
				       	this.plugin.data.set("plugin.data." + P.getName().toString() + ".meta", targetBlock.getData());
				    	this.plugin.data.set("plugin.data." + P.getName().toString() + ".id", targetBlock.getTypeId());
				    	this.plugin.data.saveConfig();
				           	
				       	P.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
				     }
				}
				
				// Ops and plotbypass holders in plot worlds get the same actions with no plot or
				// ownership check; this condition and the first one cannot both hold for the same
				// player.
				if(((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool)) 
						&& (P.isOp() == true || P.hasPermission("metacycler.plotbypass"))
						&& (API.isPlotWorld(targetBlock.getWorld()))
						&& 
							(	(A == Action.RIGHT_CLICK_BLOCK) 
								|| (A == Action.RIGHT_CLICK_AIR) 
								|| (A == Action.LEFT_CLICK_AIR)
								|| (A == Action.LEFT_CLICK_BLOCK)
							)
						) { 
					
					if(((blacklists.contains(targetBlock.getTypeId()) == true) || (blacklists.contains(targetBlock.getTypeId()) == true))
							&& (!P.hasPermission("metacycler.plugin.blacklist.bypass"))) {
						P.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
						e.setCancelled(true);
						return;
					}
					
					if((A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) && (entityFind(P) == true)) {
						e.setCancelled(true);
						return;
					}
					
					if (P.isSneaking() == false) {
						byte clickedmeta = targetBlock.getData();
					    if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK ) {
					    	// Pre-increment writes the new value first, so a 16 is written before
					    	// being reset to 0.
					    	targetBlock.setData(++clickedmeta);
					    	if (clickedmeta > 15) {
					    		targetBlock.setData((byte)0);
					    	}
					    	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("16","0"));
							tool.setItemMeta(toolmeta);
					    }
					    if (A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK) {
						   	targetBlock.setData(--clickedmeta);
						   	if (clickedmeta < 0) {
						   		targetBlock.setData((byte)15);
						   	}
						   	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("-1","15"));
							tool.setItemMeta(toolmeta);
					    }
					} 
					
					// Copy works in any game mode here, but the Creative check wraps only the
					// paste, so a sneaking left click outside Creative copies and then also gets
					// the Creative-only message.
					if (P.isSneaking() == true) {
					      
					      if (A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK) {
						       byte tempmeta = (byte) 0;
						       int tempid = 0;
						       	tempmeta = targetBlock.getData();
						       	tempid = targetBlock.getTypeId();
						        			       	
						       	this.plugin.data.set("plugin.data." + P.getName().toString() + ".meta", targetBlock.getData());
						    	this.plugin.data.set("plugin.data." + P.getName().toString() + ".id", targetBlock.getTypeId());
						    	this.plugin.data.saveConfig();
						           	
						       	P.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
					      }
					      
					      if (P.getGameMode() == GameMode.CREATIVE) {
					    	   if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK) {
					    		   byte meta = targetBlock.getData();
					    		   
					    		   if (this.plugin.data.get("plugin.data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".id"), (byte)this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".meta"), false);
					    		   
					    		   toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + meta);
					    		   tool.setItemMeta(toolmeta);
					    	   }
								} else {
									P.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
								}
					}
				}
				
				
				// Outside plot worlds an ordinary player needs metacycler.use, and WorldGuard
				// build rights decide where edits may happen.
				if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool)) 
						&& ((P.isOp() == true) || P.hasPermission("metacycler.use")) 
						&& !(API.isPlotWorld(targetBlock.getWorld()))
						&& (	(A == Action.RIGHT_CLICK_BLOCK) 
								|| (A == Action.RIGHT_CLICK_AIR) 
								|| (A == Action.LEFT_CLICK_AIR) 
								|| (A == Action.LEFT_CLICK_BLOCK) )
						) {
					
					WorldGuardPlugin WG = getWorldGuard();
					Vector pt2 = BukkitUtil.toVector(targetBlock);
					RegionManager regionManager = WG.getRegionManager(e.getPlayer().getWorld());
					regionManager.getApplicableRegions(pt2);

					// Editing goes ahead when WorldGuard allows building, or when the player is an
					// op or holds metacycler.wgbypass; a refusal only sends a message and leaves
					// the event uncancelled.
					if (!WG.canBuild(P, targetBlock) && P.hasPermission("metacycler.wgbypass") == false && P.isOp() == false) {

							P.sendMessage(ChatColor.RED + "You can not edit this region");
							
							
					} else {
						// Same blacklist and entity tests as the plot branches, applied only after
						// the region check passes.
						if(((blacklists.contains(targetBlock.getTypeId()) == true) || (blacklists.contains(targetBlock.getTypeId()) == true)) && (!P.hasPermission("metacycler.plugin.blacklist.bypass"))) {
							P.sendMessage(ChatColor.RED + "Sorry, the block id " + targetBlock.getTypeId() + " is not allowed to be changed!");
							e.setCancelled(true);
							return;
						}
						
						if ((A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) && (entityFind(P) == true)) {
							e.setCancelled(true);
							return;
						}
						
						if (P.isSneaking() == false) {
							byte clickedmeta = targetBlock.getData();
						    if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK ) {
						    	targetBlock.setData(++clickedmeta);
						    	if (clickedmeta > 15) {
						    		targetBlock.setData((byte)0);
						    	}
						    	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("16","0"));
								tool.setItemMeta(toolmeta);
						    }
						    if (A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK) {
							   	targetBlock.setData(--clickedmeta);
							   	if (clickedmeta < 0) {
							   		targetBlock.setData((byte)15);
							   	}
							   	toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + String.valueOf(clickedmeta).replace("-1","15"));
								tool.setItemMeta(toolmeta);
						    }
						}
						
						// Sneaking left click copies in any game mode; sneaking right click pastes
						// only in Creative.
						if (P.isSneaking() == true) {
							

						      if (A == Action.LEFT_CLICK_AIR || A == Action.LEFT_CLICK_BLOCK) {
							       byte tempmeta = (byte) 0;
							       int tempid = 0;
							       	tempmeta = targetBlock.getData();
							       	tempid = targetBlock.getTypeId();
							        			       	
							       	this.plugin.data.set("plugin.data." + P.getName().toString() + ".meta", targetBlock.getData());
							    	this.plugin.data.set("plugin.data." + P.getName().toString() + ".id", targetBlock.getTypeId());
							    	this.plugin.data.saveConfig();
							           	
							       	P.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: " + ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");
						      }

							if (P.getGameMode() == GameMode.CREATIVE) {
								if (A == Action.RIGHT_CLICK_AIR || A == Action.RIGHT_CLICK_BLOCK) {
									byte meta = targetBlock.getData();
									
			    					if (this.plugin.data.get("plugin.data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock.setTypeIdAndData(this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".id"), (byte)this.plugin.data.getInt("plugin.data." + e.getPlayer().getName().toString() + ".meta"), false);
			    					
			    					toolmeta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(blockId) + ':' + meta);
			    					tool.setItemMeta(toolmeta);
								}
							} else {
								P.sendMessage(ChatColor.RED + "You can only copy|paste blocks in Creative mode!");
							}
						}
					}
				}
			}
	    	
		}
	}
	
	/**
	 * Reads scroll direction from the slot change: a move to a higher slot lowers the data by one,
	 * a move to a lower slot raises it by one, and slot 0 and slot 8 are handled separately so the
	 * wrap between them keeps the same direction; a number-key jump from 2 to 6 still counts as
	 * one step down.
	 */
	@EventHandler
	public void itemChange(PlayerItemHeldEvent e) {
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotSquared")) {
			List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");
			Player P = e.getPlayer();
			int newSlot = e.getNewSlot();
			int oldSlot = e.getPreviousSlot();
			int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
			int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");
			int tool = P.getItemInHand().getTypeId();
			Block B = P.getTargetBlock(null, 1000);
			// Starts from the target block's current data value.
			int count = B.getData();
			if (newSlot > oldSlot && oldSlot != 0 && oldSlot != 8) {
				count--;
			}
			if (newSlot < oldSlot && oldSlot != 0 && oldSlot != 8) {
				count++;
			}
			// Slot 0 to 8 counts as a move to a lower slot and 8 to 7 as a normal one; both raise
			// the value.
			if ((newSlot == 8 && oldSlot == 0) || (newSlot == 7 && oldSlot==8)) {
				count++;
			}
			// Slot 8 to 0 wraps forward and 0 to 1 is a normal forward move; both lower the value.
			if ((newSlot == 0 && oldSlot == 8) || (newSlot == 1 && oldSlot==0)) {
				count--;
			}  
			// Wraps into 0 to 15: 16 becomes 0 and -1 becomes 15.
			if (count > 15) {
				count = 0;
			}
			if (count < 0) {
				count = 15;
			}
			
			Plot targetPlot = null;
			
			try {
				targetPlot = API.getPlot(B.getLocation());
			} catch (Exception ex) { }
			
			// Only a sneaking player holding a tool changes anything; other scrolls switch slots
			// as usual.
			if (P.isSneaking() == true && (tool == mainTool || tool == secondaryTool)) {
				if (((blacklists.contains(B.getTypeId()) == true) || (blacklists.contains(B.getTypeId()) == true))
						&& (!P.hasPermission("metacycler.plugin.blacklist.bypass"))) {
					P.sendMessage(ChatColor.RED + "Sorry, the block id " + B.getTypeId() + " is not allowed to be changed!");
					// The event is cancelled but the handler goes on; the blacklisted calls below
					// check again before each write.
					e.setCancelled(true);
				}
				
				//PLOT PLOTSQUARED
				
				if(API.isPlotWorld(B.getWorld())) {
					// Ordinary players need an owned plot here, and only owners and added players
					// may edit; this handler checks metacycler.bypass where Cycler checks
					// metacycler.plotbypass.
					if(P.isOp() == false && P.hasPermission("metacycler.bypass") == false && targetPlot != null && targetPlot.hasOwner()) {
						// Cancelling before the ownership test keeps the hotbar slot fixed even
						// when the block may not be edited.
						e.setCancelled(true);
						if (targetPlot.owner.equals(P.getUniqueId()) || targetPlot.isAdded(P.getUniqueId())) {
							
							if (blacklisted(B.getTypeId(), P) == false) {
								// Physics is off, so nearby blocks do not react to the new data
								// value.
								B.setTypeIdAndData(B.getTypeId(), (byte)count, false);
							}
							// Because the slot change was cancelled, the tool is still in oldSlot,
							// and its name is updated there.
							ItemStack oldItem = P.getInventory().getItem(oldSlot);
							ItemMeta meta = oldItem.getItemMeta();
							// The name reads the block after the write, so it shows the new value,
							// or the old one if the block is blacklisted.
							meta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(B.getTypeId()) + ':' + String.valueOf(B.getData()).replace("16","0"));
							oldItem.setItemMeta(meta);
						}
					} 
					if (P.isOp() == true || P.hasPermission("metacycler.bypass")) {
						e.setCancelled(true);
						if (blacklisted(B.getTypeId(), P) == false) {
							B.setTypeIdAndData(B.getTypeId(), (byte)count, false);
						}
						ItemStack oldItem = P.getInventory().getItem(oldSlot);
						ItemMeta meta = oldItem.getItemMeta();
						meta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(B.getTypeId()) + ':' + String.valueOf(B.getData()).replace("16","0"));
						oldItem.setItemMeta(meta);
					}
				}
				
				//WORLDGUARD REGION
				
				if(!(API.isPlotWorld(B.getWorld()))) {
					// Outside plot worlds this needs metacycler.use or op, plus build rights or a
					// bypass, just as the click branch does.
					WorldGuardPlugin WG = getWorldGuard();
					Vector pt2 = BukkitUtil.toVector(B);
					RegionManager regionManager = WG.getRegionManager(e.getPlayer().getWorld());
					regionManager.getApplicableRegions(pt2);
					
					if ((P.isOp() == true || P.hasPermission("metacycler.use")) && (WG.canBuild(P, B) || (P.hasPermission("metacycler.wgbypass") == true || P.isOp() == true))) {
						
						e.setCancelled(true);
						if (blacklisted(B.getTypeId(), P) == false) {
							B.setTypeIdAndData(B.getTypeId(), (byte)count, false);
						}
						ItemStack oldItem = P.getInventory().getItem(oldSlot);
						ItemMeta meta = oldItem.getItemMeta();
						meta.setDisplayName(ChatColor.DARK_AQUA + String.valueOf(B.getTypeId()) + ':' + String.valueOf(B.getData()).replace("16","0"));
						oldItem.setItemMeta(meta);
					}
				}
			}
			
		}
	}

}
