/*
 * Lets a player holding a configured tool change a block's data value (0 to 15) with clicks or
 * with shift plus hotbar scrolling, and copy a block's id and data with shift+left-click, then
 * paste them with shift+right-click. The constructor registers both handlers, so building the
 * object is all a caller must do. The click handler picks one of three branches: plot worlds for
 * ordinary players, who must own the plot or be added to it; plot worlds for ops and bypass
 * holders; and other worlds, which are gated by WorldGuard. All state sits in the plugin: the tool
 * ids, the blacklist and the per-player copied values under "data.<name>.id" and
 * "data.<name>.meta".
 */
package me.gallatec.PlotMe;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import java.util.List;

import me.gallatec.MetaCycler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MetaCyclerPlotMe implements Listener {
	  /**
	   * Shared owner of the tools config, the blacklist list, the per-player data store, the
	   * WorldGuard handle and the entityFind and blacklisted helpers used below.
	   */
	  private MetaCycler plugin;
	  public MetaCyclerPlotMe(MetaCycler plugin)
	  {
	    this.plugin = plugin;
	    // Registering here means each construction adds another registration, so one instance per
	    // plugin keeps each event handled once.
	    plugin.getServer().getPluginManager().registerEvents(this, plugin);
	  }
	  /**
	   * Splits the plot's comma-separated allowed list, trims each entry and compares it without
	   * case, so "x , Y" matches "y"; a null list means nobody is added.
	   */
	  private static boolean isAddedTo(Plot plot, String name)
	  {
	    String allowed = plot.getAllowed();
	    if (allowed == null) {
	      return false;
	    }
	    for (String entry : allowed.split(",")) {
	      if (entry.trim().equalsIgnoreCase(name)) {
	        return true;
	      }
	    }
	    return false;
	  }
	/**
	 * Runs at MONITOR priority, after handlers at other priorities, but it still changes blocks
	 * and may cancel the event.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void Cycler(PlayerInteractEvent e) {
		// Nothing at all happens unless PlotMe is enabled, not even the non-plot-world branch
		// further down.
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			int mainTool = this.plugin.tools.getInt("MetaCycler.mainTool");
			int secondaryTool = this.plugin.tools
					.getInt("MetaCycler.secondaryTool");
			Action action = e.getAction();
			Player player = e.getPlayer();
			Block targetBlock = null;
			// Only the four click actions set targetBlock; any other action leaves it null.
			if ((action == Action.LEFT_CLICK_AIR)
					|| (action == Action.RIGHT_CLICK_AIR)) {
				// For air clicks, the block in the line of sight up to 1000 blocks away is used as
				// the target.
				targetBlock = e.getPlayer().getTargetBlock(null, 1000);
			}
			if ((action == Action.RIGHT_CLICK_BLOCK)
					|| (action == Action.LEFT_CLICK_BLOCK)) {
				targetBlock = e.getClickedBlock();
			}
			// The exception is swallowed, so blockId stays 0 when there is no target. It is read
			// once, before any change, so the tool names below show the id from before a paste.
			int blockId = 0;
			try {
				blockId = targetBlock.getTypeId();
			} catch (Exception ex) {
			}
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			List<Integer> blacklists = (List<Integer>) this.plugin.blacklist
					.getList("blacklist");
			String plotId = null;
			Plot localPlotTarget = null;
			String targetid = null;
			// Both ids come from the same lookup; if any call throws, all three values stay null
			// and are used as they are in the checks below.
			try{
				plotId = PlotManager.getPlotId(targetBlock.getLocation());
				localPlotTarget = PlotManager.getPlotById(player, plotId);
				targetid = PlotManager.getPlotId(targetBlock.getLocation());
			}catch(Exception ex){
				
			}
			// First branch: tool in hand, player neither op nor holder of metacycler.plotbypass,
			// and a plot world. The second branch needs the opposite permission and the third
			// needs a non-plot world, so at most one branch runs per click.
			if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool))
					&& !player.isOp() && !player.hasPermission("metacycler.plotbypass")
					&& ((action == Action.RIGHT_CLICK_BLOCK)
							|| (action == Action.RIGHT_CLICK_AIR)
							|| (action == Action.LEFT_CLICK_AIR) || (action == Action.LEFT_CLICK_BLOCK))
					&& PlotManager.isPlotWorld(targetBlock)) {
				// A blacklisted block cancels the event and returns before any data change, copy
				// or paste.
				if ((blacklists.contains(targetBlock.getTypeId())
						|| blacklists.contains(targetBlock.getTypeId()))
						&& !player.hasPermission("metacycler.blacklist.bypass")) {
					player.sendMessage(ChatColor.RED + "Sorry, the block id "
							+ targetBlock.getTypeId()
							+ " is not allowed to be changed!");
					e.setCancelled(true);
					return;
				}
				// When entityFind reports true for an air click, the event is cancelled and the
				// block is left alone.
				if (((action == Action.LEFT_CLICK_AIR) || (action == Action.RIGHT_CLICK_AIR))
						&& this.plugin.entityFind(player)) {
					e.setCancelled(true);
					return;
				}
				// Only a block in a plot that PlotManager reports as not available gets the owner
				// check; otherwise the player is told it is road.
				if (targetid != "" && !PlotManager.isPlotAvailable(targetid, player)) {
					if (localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) || isAddedTo(localPlotTarget, player.getName().toString())) {
						if (!player.isSneaking()) {
							// Right click wraps upward: data 15 becomes 16, is written, then
							// overwritten with 0, and the displayed "16" is replaced by "0".
							byte clickedmeta = targetBlock.getData();
							if ((action == Action.RIGHT_CLICK_AIR)
									|| (action == Action.RIGHT_CLICK_BLOCK)) {
								targetBlock.setData(++clickedmeta);
								if (clickedmeta > 15) {
									targetBlock.setData((byte) 0);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId)
										+ ":"
										+ String.valueOf(clickedmeta)
												.replace("16", "0"));
								tool.setItemMeta(toolmeta);
							}
							// Left click wraps downward: data 0 becomes -1, is overwritten with
							// 15, and the displayed "-1" is replaced by "15".
							if ((action == Action.LEFT_CLICK_AIR)
									|| (action == Action.LEFT_CLICK_BLOCK)) {
								targetBlock.setData(--clickedmeta);
								if (clickedmeta < 0) {
									targetBlock.setData((byte) 15);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId)
										+ ":"
										+ String.valueOf(clickedmeta).replace(
												"-1", "15"));
								tool.setItemMeta(toolmeta);
							}
						}
						// Paste needs Creative mode and a sneaking right-click.
						if (player.isSneaking()) {
							if (player.getGameMode() == GameMode.CREATIVE) {
								if ((action == Action.RIGHT_CLICK_AIR)
										|| (action == Action.RIGHT_CLICK_BLOCK)) {
									byte meta = targetBlock.getData();
									// Paste happens only when an id has been stored for this
									// player; the stored meta is cast to byte and physics is off
									// (third argument false).
									if (this.plugin.data.get("data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock
											.setTypeIdAndData(
													this.plugin.data
															.getInt("data."
																	+ e.getPlayer()
																			.getName()
																			.toString()
																	+ ".id"),
													(byte) this.plugin.data
															.getInt("data."
																	+ e.getPlayer()
																			.getName()
																			.toString()
																	+ ".meta"),
													false);

									// The tool name shows the id and data read before the paste,
									// not the pasted values.
									toolmeta.setDisplayName(ChatColor.DARK_AQUA
											+ String.valueOf(blockId)
											+ ":"
											+ meta);
									tool.setItemMeta(toolmeta);
								}
							} else {
								player.sendMessage(ChatColor.RED
										+ "You can only copy|paste blocks in Creative mode!");
							}
						}
					}else {
						player.sendMessage(ChatColor.RED + "This is eithe not your plot or your not added to it.");
					}
				}else {
					player.sendMessage(ChatColor.RED + "You can't edit the road!");
				}
						// The copy runs after the ownership if/else, whatever its result, and only
						// reads the block; the stored values feed the paste in any branch.
						if (((player.isSneaking()) && ((action == Action.LEFT_CLICK_AIR) || (action == Action.LEFT_CLICK_BLOCK)))) {
							byte tempmeta = 0;
							int tempid = 0;
							tempmeta = targetBlock.getData();
							tempid = targetBlock.getTypeId();
							this.plugin.data.set("data."
									+ player.getName().toString() + ".meta",
									targetBlock.getData());
							this.plugin.data.set("data."
									+ player.getName().toString() + ".id",
									targetBlock.getTypeId());
							// Saving at once keeps the copied value across reloads of the data
							// store.
							this.plugin.data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA
									+ "You have copied the block+meta value: "
									+ ChatColor.RED + String.valueOf(tempid)
									+ ":" + String.valueOf(tempmeta)
									+ ChatColor.DARK_AQUA
									+ " Press shift+rightclick to apply the value.");
						}
			}
			// Second branch for ops and holders of metacycler.plotbypass in plot worlds: the same
			// blacklist, entity, cycle, copy and paste steps, without any plot-ownership check.
			if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool))
					&& ((player.isOp()) || (player.hasPermission("metacycler.plotbypass")))
					&& ((action == Action.RIGHT_CLICK_BLOCK)
							|| (action == Action.RIGHT_CLICK_AIR)
							|| (action == Action.LEFT_CLICK_AIR) || (action == Action.LEFT_CLICK_BLOCK))
					&& PlotManager.isPlotWorld(targetBlock)) {
				if ((blacklists.contains(targetBlock.getTypeId())
						|| blacklists.contains(targetBlock.getTypeId()))
						&& !player.hasPermission("metacycler.blacklist.bypass")) {
					player.sendMessage(ChatColor.RED + "Sorry, the block id "
							+ targetBlock.getTypeId()
							+ " is not allowed to be changed!");
					e.setCancelled(true);
					return;
				}
				if (((action == Action.LEFT_CLICK_AIR) || (action == Action.RIGHT_CLICK_AIR))
						&& this.plugin.entityFind(player)) {
					e.setCancelled(true);
					return;
				}
				if (!player.isSneaking()) {
					byte clickedmeta = targetBlock.getData();
					if ((action == Action.RIGHT_CLICK_AIR)
							|| (action == Action.RIGHT_CLICK_BLOCK)) {
						targetBlock.setData(++clickedmeta);
						if (clickedmeta > 15) {
							targetBlock.setData((byte) 0);
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA
								+ String.valueOf(blockId)
								+ ":"
								+ String.valueOf(clickedmeta).replace("16", "0"));
						tool.setItemMeta(toolmeta);
					}
					if ((action == Action.LEFT_CLICK_AIR)
							|| (action == Action.LEFT_CLICK_BLOCK)) {
						targetBlock.setData(--clickedmeta);
						if (clickedmeta < 0) {
							targetBlock.setData((byte) 15);
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA
								+ String.valueOf(blockId)
								+ ":"
								+ String.valueOf(clickedmeta).replace("-1", "15"));
						tool.setItemMeta(toolmeta);
					}
				}
				if (player.isSneaking()) {
					// Copy is checked before the Creative test, so it works in any game mode; only
					// paste needs Creative.
					if ((action == Action.LEFT_CLICK_AIR)
							|| (action == Action.LEFT_CLICK_BLOCK)) {
						byte tempmeta = 0;
						int tempid = 0;
						tempmeta = targetBlock.getData();
						tempid = targetBlock.getTypeId();
						this.plugin.data.set("data."
								+ player.getName().toString() + ".meta",
								targetBlock.getData());
						this.plugin.data.set("data."
								+ player.getName().toString() + ".id",
								targetBlock.getTypeId());
						this.plugin.data.saveConfig();
						player.sendMessage(ChatColor.DARK_AQUA
								+ "You have copied the block+meta value: "
								+ ChatColor.RED + String.valueOf(tempid) + ":"
								+ String.valueOf(tempmeta)
								+ ChatColor.DARK_AQUA
								+ " Press shift+rightclick to apply the value.");
					}
					if (player.getGameMode() == GameMode.CREATIVE) {
						if ((action == Action.RIGHT_CLICK_AIR)
								|| (action == Action.RIGHT_CLICK_BLOCK)) {
							byte meta = targetBlock.getData();
							if (this.plugin.data.get("data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock
									.setTypeIdAndData(
											this.plugin.data.getInt("data."
													+ e.getPlayer().getName()
															.toString()
													+ ".id"),
											(byte) this.plugin.data.getInt("data."
													+ e.getPlayer().getName()
															.toString()
													+ ".meta"), false);

							toolmeta.setDisplayName(ChatColor.DARK_AQUA
									+ String.valueOf(blockId) + ":"
									+ meta);
							tool.setItemMeta(toolmeta);
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "You can only copy|paste blocks in Creative mode!");
					}
				}
			}
			// Third branch, for worlds that are not plot worlds: needs op or metacycler.use, then
			// WorldGuard build rights unless the player has metacycler.wgbypass or is op.
			if (((tool.getTypeId() == mainTool) || (tool.getTypeId() == secondaryTool))
					&& ((player.isOp()) || (player
							.hasPermission("metacycler.use")))
					&& ((action == Action.RIGHT_CLICK_BLOCK)
							|| (action == Action.RIGHT_CLICK_AIR)
							|| (action == Action.LEFT_CLICK_AIR) || (action == Action.LEFT_CLICK_BLOCK))
					&& !PlotManager.isPlotWorld(targetBlock)) {
				WorldGuardPlugin worldGuard = this.plugin.getWorldGuard();
				// A denied player only gets a message; the event is not cancelled here.
				if ((!worldGuard.canBuild(player, targetBlock))
						&& (!player.hasPermission("metacycler.wgbypass"))
						&& (!player.isOp())) {
					player.sendMessage(ChatColor.RED
							+ "You can not edit this region");
				} else {
					if ((blacklists.contains(targetBlock.getTypeId())
							|| blacklists.contains(targetBlock.getTypeId()))
							&& !player
									.hasPermission("metacycler.blacklist.bypass")) {
						player.sendMessage(ChatColor.RED
								+ "Sorry, the block id " + targetBlock.getTypeId()
								+ " is not allowed to be changed!");
						e.setCancelled(true);
						return;
					}
					if (((action == Action.LEFT_CLICK_AIR) || (action == Action.RIGHT_CLICK_AIR))
							&& this.plugin.entityFind(player)) {
						e.setCancelled(true);
						return;
					}
					if (!player.isSneaking()) {
						byte clickedmeta = targetBlock.getData();
						if ((action == Action.RIGHT_CLICK_AIR)
								|| (action == Action.RIGHT_CLICK_BLOCK)) {
							targetBlock.setData(++clickedmeta);
							if (clickedmeta > 15) {
								targetBlock.setData((byte) 0);
							}
							toolmeta.setDisplayName(ChatColor.DARK_AQUA
									+ String.valueOf(blockId)
									+ ":"
									+ String.valueOf(clickedmeta).replace("16",
											"0"));
							tool.setItemMeta(toolmeta);
						}
						if ((action == Action.LEFT_CLICK_AIR)
								|| (action == Action.LEFT_CLICK_BLOCK)) {
							targetBlock.setData(--clickedmeta);
							if (clickedmeta < 0) {
								targetBlock.setData((byte) 15);
							}
							toolmeta.setDisplayName(ChatColor.DARK_AQUA
									+ String.valueOf(blockId)
									+ ":"
									+ String.valueOf(clickedmeta).replace("-1",
											"15"));
							tool.setItemMeta(toolmeta);
						}
					}
					if (player.isSneaking()) {
						if ((action == Action.LEFT_CLICK_AIR)
								|| (action == Action.LEFT_CLICK_BLOCK)) {
							byte tempmeta = 0;
							int tempid = 0;
							tempmeta = targetBlock.getData();
							tempid = targetBlock.getTypeId();
							this.plugin.data.set("data."
									+ player.getName().toString() + ".meta",
									targetBlock.getData());
							this.plugin.data.set("data."
									+ player.getName().toString() + ".id",
									targetBlock.getTypeId());
							this.plugin.data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA
									+ "You have copied the block+meta value: "
									+ ChatColor.RED + String.valueOf(tempid)
									+ ":" + String.valueOf(tempmeta)
									+ ChatColor.DARK_AQUA
									+ " Press shift+rightclick to apply the value.");
						}
						if (player.getGameMode() == GameMode.CREATIVE) {
							if ((action == Action.RIGHT_CLICK_AIR)
									|| (action == Action.RIGHT_CLICK_BLOCK)) {
								byte meta = targetBlock.getData();
								if (this.plugin.data.get("data." + e.getPlayer().getName().toString() + ".id") != null) targetBlock
										.setTypeIdAndData(
												this.plugin.data.getInt("data."
														+ e.getPlayer().getName()
																.toString()
														+ ".id"),
												(byte) this.plugin.data.getInt("data."
														+ e.getPlayer().getName()
																.toString()
														+ ".meta"), false);

								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ String.valueOf(blockId) + ":"
										+ meta);
								tool.setItemMeta(toolmeta);
							}
						} else {
							player.sendMessage(ChatColor.RED
									+ "You can only copy|paste blocks in Creative mode!");
						}
					}
				}
			}
		}

	}
	/**
	 * Shift plus scrolling with the tool held sets the target block's data from the scroll
	 * direction, and cancels the slot change so the tool stays in hand.
	 */
	@EventHandler
	public void itemChange(PlayerItemHeldEvent e)
	  {
	    if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe"))
	    {
	      List<Integer> blacklists = (List<Integer>) this.plugin.blacklist.getList("blacklist");
	      Player player = e.getPlayer();
	      int newSlot = e.getNewSlot();
	      int oldSlot = e.getPreviousSlot();
	      int mainTool = this.plugin.tools.getInt("MetaCycler.mainTool");
	      int secondaryTool = this.plugin.tools.getInt("MetaCycler.secondaryTool");
	      int tool = player.getItemInHand().getTypeId();
	      Block targetBlock = player.getTargetBlock(null, 1000);
	      // Starts from the block's current data; for example, moving from slot 3 to slot 4 turns
	      // data 0 into -1, which the check below wraps to 15.
	      int count = targetBlock.getData();
	      // Scroll direction changes the data value; slots 0 and 8 handle the hotbar wrap-around
	      if ((newSlot > oldSlot) && (oldSlot != 0) && (oldSlot != 8)) {
	        count--;
	      }
	      if ((newSlot < oldSlot) && (oldSlot != 0) && (oldSlot != 8)) {
	        count++;
	      }
	      // Wrap-around and steps next to the edge slots: 0 to 8 and 8 to 7 count up, while 8 to 0
	      // and 0 to 1 count down. Other jumps from slot 0 or 8, such as number keys, leave count
	      // unchanged.
	      if (((newSlot == 8) && (oldSlot == 0)) || ((newSlot == 7) && 
	        (oldSlot == 8))) {
	        count++;
	      }
	      if (((newSlot == 0) && (oldSlot == 8)) || ((newSlot == 1) && 
	        (oldSlot == 0))) {
	        count--;
	      }
	      // Keeps count within 0 to 15 by wrapping, so the byte cast below never sees an
	      // out-of-range value.
	      if (count > 15) {
	        count = 0;
	      }
	      if (count < 0) {
	        count = 15;
	      }
			String plotId = null;
			Plot localPlotTarget = null;
			String targetid = null;
			try{
				plotId = PlotManager.getPlotId(targetBlock.getLocation());
				localPlotTarget = PlotManager.getPlotById(player, plotId);
				targetid = PlotManager.getPlotId(targetBlock.getLocation());
			}catch(Exception ex){
				
			}
	      if ((player.isSneaking()) && ((tool == mainTool) || (tool == secondaryTool)))
	      {
	        // This cancels the slot change but does not return; the writes below are guarded
	        // separately by plugin.blacklisted.
	        if (((blacklists.contains(targetBlock.getTypeId())) || 
	          (blacklists.contains(targetBlock.getTypeId()))) && 
	          (!player.hasPermission("metacycler.blacklist.bypass")))
	        {
	          player.sendMessage(ChatColor.RED + "Sorry, the block id " + 
	            targetBlock.getTypeId() + " is not allowed to be changed!");
	          e.setCancelled(true);
	        }
	        if (PlotManager.isPlotWorld(targetBlock) == true) {
	        	
	          // This gate uses the node metacycler.bypass, not metacycler.plotbypass. It cancels
	          // the slot change for any claimed plot before ownership is checked, so a non-member
	          // also keeps the old slot.
	          if ((!player.isOp()) && (!player.hasPermission("metacycler.bypass")) && (targetid != "") && (!PlotManager.isPlotAvailable(targetid, player)))
	          {
	                e.setCancelled(true);
	                if (localPlotTarget.owner.equalsIgnoreCase(player.getName().toString()) || 
	              isAddedTo(localPlotTarget, player.getName().toString()))
	            {
	              if (!this.plugin.blacklisted(targetBlock.getTypeId(), player)) {
	                // Physics is off (false) and the block type is kept; only the data value
	                // changes.
	                targetBlock.setTypeIdAndData(targetBlock.getTypeId(), (byte)count, false);
	              }
	              // Cancelling keeps oldSlot selected, so the tool there is the one renamed; its
	              // name is read back from the block after the write.
	              ItemStack oldItem = player.getInventory().getItem(oldSlot);
	              ItemMeta meta = oldItem.getItemMeta();
	              meta.setDisplayName(ChatColor.DARK_AQUA + 
	                String.valueOf(targetBlock.getTypeId()) + ":" + 
	                String.valueOf(targetBlock.getData()).replace("16", "0"));
	              oldItem.setItemMeta(meta);
	            }
	          }
	          // Ops and holders of metacycler.bypass may cycle any block in a plot world, road
	          // included.
	          if ((player.isOp()) || (player.hasPermission("metacycler.bypass")))
	          {
	            e.setCancelled(true);
	            if (!this.plugin.blacklisted(targetBlock.getTypeId(), player)) {
	              targetBlock.setTypeIdAndData(targetBlock.getTypeId(), (byte)count, false);
	            }
	            ItemStack oldItem = player.getInventory().getItem(oldSlot);
	            ItemMeta meta = oldItem.getItemMeta();
	            meta.setDisplayName(ChatColor.DARK_AQUA + 
	              String.valueOf(targetBlock.getTypeId()) + ":" + 
	              String.valueOf(targetBlock.getData()).replace("16", "0"));
	            oldItem.setItemMeta(meta);
	          }
	        }
	        if (!PlotManager.isPlotWorld(targetBlock))
	        {
	          WorldGuardPlugin worldGuard = this.plugin.getWorldGuard();
	          worldGuard.wrapPlayer(player);
	          // Needs op or metacycler.use, plus WorldGuard build rights, metacycler.wgbypass or
	          // op.
	          if (((player.isOp()) || 
	            (player.hasPermission("metacycler.use"))) && 
	            ((worldGuard.canBuild(player, targetBlock)) || 
	            (player.hasPermission("metacycler.wgbypass")) || 
	            (player.isOp())))
	          {
	            e.setCancelled(true);
	            if (!this.plugin.blacklisted(targetBlock.getTypeId(), player)) {
	              targetBlock.setTypeIdAndData(targetBlock.getTypeId(), (byte)count, false);
	            }
	            ItemStack oldItem = player.getInventory().getItem(oldSlot);
	            ItemMeta meta = oldItem.getItemMeta();
	            meta.setDisplayName(ChatColor.DARK_AQUA + 
	              String.valueOf(targetBlock.getTypeId()) + ":" + 
	              String.valueOf(targetBlock.getData()).replace("16", "0"));
	            oldItem.setItemMeta(meta);
	          }
	        }
	      }
	    }
	  }
}
