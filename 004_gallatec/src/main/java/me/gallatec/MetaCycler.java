/*
 * Lets players step a block's data value through 0 to 15 with configured tool items, and copy one
 * block's id and data and paste them elsewhere, only where PlotMe plot membership or WorldGuard
 * build rights allow it. On enable, the plugin loads three YAML-backed configs, writes default
 * tool ids and blacklists into empty files, registers itself as a listener and constructs the
 * other handler objects. Cycler handles clicks, and itemChange handles hotbar scrolling while
 * sneaking. Both read tool ids and the blacklist from the configs on every event, so a reload
 * takes effect at once. Both act only while PlotMe is enabled, and the plot-world test selects
 * plot rules or WorldGuard region rules.
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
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
import org.bukkit.plugin.java.JavaPlugin;

public class MetaCycler extends JavaPlugin implements Listener{
	/**
	 * Built in onEnable; every Config below comes from it.
	 */
	ConfigManager manager;
	/**
	 * Holds each player's copied block under data.<name>.id and data.<name>.meta, written on a
	 * sneaking left click and read on a sneaking right click.
	 */
	Config data;
	/**
	 * Tool item ids read by key on every event: MetaCycler.mainTool and MetaCycler.secondaryTool
	 * here, and the BiomeCycler keys for other handlers.
	 */
	Config tools;
	/**
	 * The list under "blacklist" holds block type ids whose data may not be changed without the
	 * metacycler.blacklist.bypass permission.
	 */
	Config blacklist;

	/**
	 * The configs are created and defaulted before any handler object is constructed, so the tool
	 * and blacklist keys are present before the first event is handled.
	 */
	public void onEnable(){
		manager = new ConfigManager(this);
		System.out.println("MetaCycler by plugindev enabled");
		data = manager.getNewConfig("data.yml");
		tools = manager.getNewConfig("tools.yml");
		blacklist = manager.getNewConfig("blacklist.yml");
		setupConfigs();

		// Registers this class's @EventHandler methods, Cycler and itemChange, with Bukkit.
		Bukkit.getPluginManager().registerEvents(this, this);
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

	public void onDisable(){
		System.out.println("Metacycler disabled");
	}

	/**
	 * Fills in defaults only for files that are missing or empty. File.length() returns 0 in both
	 * cases, so a file that a user has edited is never overwritten. The paths are relative to the
	 * server's working directory.
	 */
	public void setupConfigs(){
		File toolsFile = new File("plugins/MetaCycler/tools.yml");
		if(toolsFile.length()==0){
			tools.set("MetaCycler.mainTool", 280);
			tools.set("MetaCycler.secondaryTool", 374);
			tools.set("BiomeCycler.mainTool", 370);
			tools.set("BiomeCycler.secondaryTool", 369);
			tools.saveConfig();
		}
		File blacklistFile = new File("plugins/MetaCycler/blacklist.yml");
		if(blacklistFile.length()==0){
			// Blocks with id 175 start out blacklisted, and id 17 is stored under the separate
			// pickblacklist key, which nothing in this class reads.
			Integer[] id = {175};
			blacklist.set("blacklist", id);
			blacklist.saveConfig();
			Integer[] id2 = {17};
			blacklist.set("pickblacklist", id2);
			blacklist.saveConfig();
		}
	}

	/**
	 * Returns true only when the id is listed and the player lacks the bypass permission, and in
	 * that case also tells the player. A listed id with the bypass permission, or an unlisted id,
	 * gives false with no message. itemChange calls this just before writing new data.
	 */
	public boolean blacklisted(int id, Player player){
		List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");
		if(blacklists.contains(id)||blacklists.contains(id)){
			if(!player.hasPermission("metacycler.blacklist.bypass")){
				player.sendMessage(ChatColor.RED+"Sorry, the block id "+id+" is not allowed to be changed!");
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The plot's allowed field is read as a comma-separated list of names. Each name is trimmed
	 * and compared with the player's name, ignoring case, so "one, Two" admits a player called
	 * "two". A null list admits no one.
	 */
	private boolean isAllowedOnPlot(Plot plot, Player player){
		String allowedNames = plot.getAllowed();
		if(allowedNames == null){
			return false;
		}
		String name = player.getName();
		for(String allowed : allowedNames.split(",")){
			if(allowed.trim().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Re-reads all three configs. Both event handlers fetch their values on each call, so changes
	 * apply to the next click or scroll.
	 */
	public void reloadConfigs(){
		data.reloadConfig();
		tools.reloadConfig();
		blacklist.reloadConfig();
	}

	/**
	 * Returns null when WorldGuard is absent or is some other plugin registered under that name.
	 */
	private WorldGuardPlugin getWorldGuard(){
		Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
		if(plugin == null || !(plugin instanceof WorldGuardPlugin)){
			return null;
		}
		return (WorldGuardPlugin) plugin;
	}

	/**
	 * Reports whether any non-player entity within 2 blocks of some block on the player's line of
	 * sight, up to 20 blocks ahead, lies inside the 20-block box around the player. Air clicks use
	 * this so that aiming at an entity does not change the block behind it. The cost is
	 * line-of-sight blocks times nearby entities distance checks.
	 */
	public boolean entityFind(Player player){
		int range = 20;
		Block[] lineOfSight = player.getLineOfSight(null, range).toArray(new Block[0]);
		List<Entity> near = player.getNearbyEntities(range, range, range);
		for(Block b : lineOfSight){
			for(Entity ent : near){
				if(ent.getLocation().distance(b.getLocation())<2){
					if(ent.getType()!=EntityType.PLAYER){

						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Only "/metacycler <one argument>" is handled. Any single argument other than an allowed
	 * "reload" gets the no-permission message, even an unknown word. The method returns true on
	 * every path, so Bukkit never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if(commandLabel.equalsIgnoreCase("metacycler")){
			if(args.length==1){
				// The console and other non-player senders may always reload, and players need
				// metacycler.reload or op.
				if(args[0].equalsIgnoreCase("reload")&&(sender.hasPermission("metacycler.reload")||sender.isOp()||!(sender instanceof Player))){
					reloadConfigs();
					sender.sendMessage(ChatColor.GREEN+"All configs have been reloaded");
				}else{
					sender.sendMessage(ChatColor.RED+"You don't have permissions to reload the MetaCycler configs");
				}
			}
		}
		return true;
	} 


	//Block cyclers here
	@EventHandler
	public void Cycler(PlayerInteractEvent event){
		// Three branches are chosen in turn. The first is a plot world for a player without op or
		// plotbypass, which checks the plot owner and allowed list. The second is a plot world for
		// op or plotbypass, with no plot checks. The third is outside plot worlds for op or
		// metacycler.use, under WorldGuard rules. Each branch first requires the held item to be
		// one of the two configured tools. Nothing happens when PlotMe is disabled.
		if(Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")){
			int mainTool = tools.getInt("MetaCycler.mainTool"); //Main tool ID
			int secondaryTool = tools.getInt("MetaCycler.secondaryTool"); //Secondary tool ID
			Action action = event.getAction();  
			Player player = event.getPlayer();  
			Block targetBlock = null;//Gets the block the player is clicking/looking at.
			// Air clicks resolve to the first non-air block within 1000 blocks, and block clicks
			// use the clicked block. Physical actions, such as pressure plates, leave targetBlock
			// null.
			if(action == Action.LEFT_CLICK_AIR||action == Action.RIGHT_CLICK_AIR){
				targetBlock = event.getPlayer().getTargetBlock(null, 1000);
			}
			if(action == Action.RIGHT_CLICK_BLOCK||action == Action.LEFT_CLICK_BLOCK){
				targetBlock = event.getClickedBlock();
			}
			// With a null target the exception is swallowed, and blockId stays 0 for the tool's
			// display name.
			int blockId = 0;
			try{
				blockId = targetBlock.getTypeId();
			}catch(Exception ex){}
			ItemStack tool = event.getPlayer().getItemInHand();

			ItemMeta toolmeta = tool.getItemMeta();
			List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");

			//Stop block rotations in plotme road
			String plotId = null;
			Plot localPlotTarget = null;
			String targetid = null;
			// Plot lookups that throw leave plotId, localPlotTarget and targetid null, and the
			// branches below are evaluated with those values.
			try{
				plotId = PlotManager.getPlotId(targetBlock.getLocation());
				localPlotTarget = PlotManager.getPlotById(player, plotId);
				targetid = PlotManager.getPlotId(targetBlock.getLocation());
			}catch(Exception e){

			}


			if((tool.getTypeId()==(mainTool)||tool.getTypeId()==(secondaryTool)
					)&&(!player.isOp()&&!player.hasPermission("metacycler.plotbypass"))
					&&(action == Action.RIGHT_CLICK_BLOCK||action == Action.RIGHT_CLICK_AIR||action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK)
					&&(PlotManager.isPlotWorld(targetBlock))){


				// A listed block stops the branch and cancels the event unless the player holds
				// the bypass permission. Otherwise, listed blocks are edited like any other.
				if((blacklists.contains(targetBlock.getTypeId()))||(blacklists.contains(targetBlock.getTypeId()))){
					if(!player.hasPermission("metacycler.blacklist.bypass")){
						player.sendMessage(ChatColor.RED+"Sorry, the block id "+targetBlock.getTypeId()+" is not allowed to be changed!");
						event.setCancelled(true);
						return;
					}
				}
				// Air clicks aimed at a non-player entity are cancelled so the block behind it is
				// left alone.
				if(action == Action.LEFT_CLICK_AIR||action == Action.RIGHT_CLICK_AIR){
					if(entityFind(player)){
						event.setCancelled(true);
						return;
					}
				}


				// A claimed plot leads on to the owner check, and an unclaimed one is answered
				// with the road message.
				if(targetid!=""&&(!PlotManager.isPlotAvailable(targetid, player))){
					// The plot owner and any name in the plot's allowed list may edit the plot.
					// Others only get a message.
					if(localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())||isAllowedOnPlot(localPlotTarget, player)){
						if(!player.isSneaking()){
							byte clickedmeta = targetBlock.getData();
							if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
								// The byte is incremented before it is written, so data 15 is
								// first written as 16 and then reset to 0 by the next check. The
								// display name turns "16" into "0" to match.
								targetBlock.setData(++clickedmeta);
								if(clickedmeta>15){
									targetBlock.setData((byte) 0);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("16", "0")));
								tool.setItemMeta(toolmeta);
							}
							if(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK){
								// Decrementing from 0 writes -1, which the next check replaces
								// with 15. The display name turns "-1" into "15". A block at 5
								// becomes 4 and shows as id:4.
								targetBlock.setData(--clickedmeta);
								if(clickedmeta<0){
									targetBlock.setData((byte) 15);
								}
								toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("-1", "15")));
								tool.setItemMeta(toolmeta);
							}
						}
						if(player.isSneaking()){
							if(player.getGameMode()==GameMode.CREATIVE){
								if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
									byte meta = targetBlock.getData();
									// Pastes only if this player has copied something. The false
									// argument writes the id and data without applying physics.
									if (data.get("data."+event.getPlayer().getName().toString()+".id") != null) targetBlock.setTypeIdAndData(data.getInt("data."+event.getPlayer().getName().toString()+".id"), (byte) data.getInt("data."+event.getPlayer().getName().toString()+".meta"), false);
									// The name shows the block's id and data read before the
									// paste, not the pasted values.
									toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+meta);
									tool.setItemMeta(toolmeta);
								}
							}else{
								player.sendMessage(ChatColor.RED+"You can only copy|paste blocks in Creative mode!");
							}
						}
					
					}else{
						player.sendMessage(ChatColor.RED+"This is eithe not your plot or your not added to it.");
					}
				}else{
					player.sendMessage(ChatColor.RED+"You can't edit the road!");
				}

				// This copy step is outside the ownership check above, so a sneaking left click
				// with the tool stores the target in data.yml on any block in a plot world. It is
				// saved straight to disk.
				if(player.isSneaking()&&(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK)){
					//Copies the block data to a configuration
					byte tempmeta = 0;
					int tempid = 0;
					tempmeta = targetBlock.getData();
					tempid = targetBlock.getTypeId();
					data.set("data."+player.getName().toString()+".meta",targetBlock.getData());
					data.set("data."+player.getName().toString()+".id",targetBlock.getTypeId());
					data.saveConfig();
					player.sendMessage(ChatColor.DARK_AQUA+"You have copied the block+meta value: "+ChatColor.RED+tempid+":"+tempmeta+ChatColor.DARK_AQUA+" Press shift+rightclick to apply the value.");
				}
			}










			// The same actions as above, for op or plotbypass players in plot worlds, with no
			// owner or road checks. For these players, the copy step runs before the creative-mode
			// test.
			if((tool.getTypeId()==(mainTool)||tool.getTypeId()==(secondaryTool))
					&&(player.isOp()
							||player.hasPermission("metacycler.plotbypass"))
							&&(action == Action.RIGHT_CLICK_BLOCK||action == Action.RIGHT_CLICK_AIR||action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK)
							&&(PlotManager.isPlotWorld(targetBlock))){

				//check for blacklisted blocks
				if((blacklists.contains(targetBlock.getTypeId()))||(blacklists.contains(targetBlock.getTypeId()))){
					if(!player.hasPermission("metacycler.blacklist.bypass")){
						player.sendMessage(ChatColor.RED+"Sorry, the block id "+targetBlock.getTypeId()+" is not allowed to be changed!");
						event.setCancelled(true);
						return;
					}
				}
				if(action == Action.LEFT_CLICK_AIR||action == Action.RIGHT_CLICK_AIR){
					if(entityFind(player)){
						event.setCancelled(true);
						return;
					}
				}
				if(!player.isSneaking()){
					byte clickedmeta = targetBlock.getData();
					if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
						targetBlock.setData(++clickedmeta);
						if(clickedmeta>15){
							targetBlock.setData((byte) 0);
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("16", "0")));
						tool.setItemMeta(toolmeta);
					}
					if(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK){
						targetBlock.setData(--clickedmeta);
						if(clickedmeta<0){
							targetBlock.setData((byte) 15);
						}
						toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("-1", "15")));
						tool.setItemMeta(toolmeta);
					}
				}
				if(player.isSneaking()){
					if(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK){
						//Copies the block data to a configuration
						byte tempmeta = 0;
						int tempid = 0;
						tempmeta = targetBlock.getData();
						tempid = targetBlock.getTypeId();
						data.set("data."+player.getName().toString()+".meta",targetBlock.getData());
						data.set("data."+player.getName().toString()+".id",targetBlock.getTypeId());
						data.saveConfig();
						player.sendMessage(ChatColor.DARK_AQUA+"You have copied the block+meta value: "+ChatColor.RED+tempid+":"+tempmeta+ChatColor.DARK_AQUA+" Press shift+rightclick to apply the value.");
					}
					// In survival, every sneaking click, including the copy on a left click, is
					// followed by the creative-only message.
					if(player.getGameMode()==GameMode.CREATIVE){
						if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
							byte meta = targetBlock.getData();
							if (data.get("data."+event.getPlayer().getName().toString()+".id") != null) targetBlock.setTypeIdAndData(data.getInt("data."+event.getPlayer().getName().toString()+".id"), (byte) data.getInt("data."+event.getPlayer().getName().toString()+".meta"), false);
							toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+meta);
							tool.setItemMeta(toolmeta);
						}
					}else{
						player.sendMessage(ChatColor.RED+"You can only copy|paste blocks in Creative mode!");
					}
				}





			}












			// Outside plot worlds, a player needs op or metacycler.use, and then a WorldGuard
			// check on the target block's position.
			if((tool.getTypeId()==(mainTool)||tool.getTypeId()==(secondaryTool))
					&&(player.isOp()
							||player.hasPermission("metacycler.use"))
							&&(action == Action.RIGHT_CLICK_BLOCK||action == Action.RIGHT_CLICK_AIR||action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK)
							&&(!PlotManager.isPlotWorld(targetBlock))){
				WorldGuardPlugin worldGuard = getWorldGuard();
				LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
				Vector position = BukkitUtil.toVector(targetBlock);
				RegionManager regionManager = worldGuard.getRegionManager(event.getPlayer().getWorld());
				ApplicableRegionSet setTarget = regionManager.getApplicableRegions(position);
				// Editing is allowed when any of these holds: WorldGuard lets the player build
				// there, the player is a member or owner of every applicable region, or the player
				// has wgbypass or op.
				if((setTarget.canBuild(localPlayer))||(setTarget.isMemberOfAll(localPlayer))||(setTarget.isOwnerOfAll(localPlayer))||(player.hasPermission("metacycler.wgbypass"))||(player.isOp())){
					if((blacklists.contains(targetBlock.getTypeId()))||(blacklists.contains(targetBlock.getTypeId()))){
						if(!player.hasPermission("metacycler.blacklist.bypass")){
							player.sendMessage(ChatColor.RED+"Sorry, the block id "+targetBlock.getTypeId()+" is not allowed to be changed!");
							event.setCancelled(true);
							return;
						}
					}
					if(action == Action.LEFT_CLICK_AIR||action == Action.RIGHT_CLICK_AIR){
						if(entityFind(player)){
							event.setCancelled(true);
							return;
						}
					}
					if(!player.isSneaking()){
						byte clickedmeta = targetBlock.getData();
						if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
							targetBlock.setData(++clickedmeta);
							if(clickedmeta>15){
								targetBlock.setData((byte) 0);
							}
							toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("16", "0")));
							tool.setItemMeta(toolmeta);
						}
						if(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK){
							targetBlock.setData(--clickedmeta);
							if(clickedmeta<0){
								targetBlock.setData((byte) 15);
							}
							toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+(String.valueOf(clickedmeta).replace("-1", "15")));
							tool.setItemMeta(toolmeta);
						}
					}
					if(player.isSneaking()){
						if(action == Action.LEFT_CLICK_AIR||action == Action.LEFT_CLICK_BLOCK){
							//Copies the block data to a configuration
							byte tempmeta = 0;
							int tempid = 0;
							tempmeta = targetBlock.getData();
							tempid = targetBlock.getTypeId();
							data.set("data."+player.getName().toString()+".meta",targetBlock.getData());
							data.set("data."+player.getName().toString()+".id",targetBlock.getTypeId());
							data.saveConfig();
							player.sendMessage(ChatColor.DARK_AQUA+"You have copied the block+meta value: "+ChatColor.RED+tempid+":"+tempmeta+ChatColor.DARK_AQUA+" Press shift+rightclick to apply the value.");
						}
						if(player.getGameMode()==GameMode.CREATIVE){
							if(action == Action.RIGHT_CLICK_AIR||action == Action.RIGHT_CLICK_BLOCK){
								byte meta = targetBlock.getData();
								if (data.get("data."+event.getPlayer().getName().toString()+".id") != null) targetBlock.setTypeIdAndData(data.getInt("data."+event.getPlayer().getName().toString()+".id"), (byte) data.getInt("data."+event.getPlayer().getName().toString()+".meta"), false);
								toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockId)+":"+meta);
								tool.setItemMeta(toolmeta);
							}
						}else{
							player.sendMessage(ChatColor.RED+"You can only copy|paste blocks in Creative mode!");
						}
					}
				}else{
					player.sendMessage(ChatColor.RED+"You can not edit this region");
				}
			}
		}
	}




	/**
	 * When a sneaking player holding a tool changes hotbar slot, the change is turned into a
	 * one-step data change on the block they look at. The event is cancelled so the tool stays
	 * selected, and the result is written to the display name of the item in the old slot, which
	 * is still in hand.
	 */
	@EventHandler
	public void itemChange(PlayerItemHeldEvent event){
		if(Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")){
			List<Integer> blacklists = (List<Integer>) blacklist.getList("blacklist");
			Player player = event.getPlayer();
			int newSlot = event.getNewSlot();
			int oldSlot = event.getPreviousSlot();
			int mainTool = tools.getInt("MetaCycler.mainTool");
			int secondaryTool = tools.getInt("MetaCycler.secondaryTool");
			int tool = player.getItemInHand().getTypeId();
			// The block aimed at is always looked up, even when the player is not sneaking or
			// holds no tool.
			Block block = player.getTargetBlock(null, 1000);
			int count = block.getData();
			// Slots run from 0 to 8. Moving to a higher slot lowers the value and moving lower
			// raises it, for example 3 to 4 gives one less. The end slots are left out here
			// because wrapping is handled below, and any jump, such as 2 to 6, still counts as one
			// step.
			if(newSlot>oldSlot&&oldSlot!=0&&oldSlot!=8){
				count--;
			}
			if(newSlot<oldSlot&&oldSlot!=0&&oldSlot!=8){
				count++;
			}
			// Cases at the ends of the hotbar: going 0 to 8 or 8 to 7 raises the value by one, and
			// going 8 to 0 or 0 to 1 lowers it. A jump from 0 to 5 changes nothing.
			if(newSlot==8&&oldSlot==0||newSlot==7&&oldSlot==8){
				count++;
			}
			if(newSlot==0&&oldSlot==8||newSlot==1&&oldSlot==0){
				count--;
			}
			// The value wraps, so 16 becomes 0 and -1 becomes 15.
			if(count>15){
				count = 0;
			}
			if(count<0){
				count = 15;
			}
			//Stop block rotations in plotme road
			String plotId = null;
			Plot localPlotTarget = null;
			String targetid = null;
			try{
				plotId = PlotManager.getPlotId(block.getLocation());
				localPlotTarget = PlotManager.getPlotById(player, plotId);
				targetid = PlotManager.getPlotId(block.getLocation());
			}catch(Exception e){

			}


			// Only a sneaking player holding a configured tool is affected, and ordinary slot
			// changes go through untouched.
			if(player.isSneaking()
					&&(tool==(mainTool)||tool==(secondaryTool))){       //If the player is sneaking and holds a MetaCycler tool.



				// The event is cancelled and the player is told here, but the code goes on. The
				// later blacklisted() call is what skips the data write.
				if((blacklists.contains(block.getTypeId()))||(blacklists.contains(block.getTypeId()))){
					if(!player.hasPermission("metacycler.blacklist.bypass")){
						player.sendMessage(ChatColor.RED+"Sorry, the block id "+block.getTypeId()+" is not allowed to be changed!");
						event.setCancelled(true);
					}
				}



				if(PlotManager.isPlotWorld(block)){                                                                                  //Checks if in PlotWorld
					// This plot-world branch and the one at the op check below cannot both run,
					// because one requires op or metacycler.bypass and the other requires neither.
					if(!player.isOp()&&!player.hasPermission("metacycler.bypass")){
						if(targetid!=""&&(!PlotManager.isPlotAvailable(targetid, player))){            //Checks if the plot is claimed
							event.setCancelled(true);
							// Only the plot owner or an allowed name gets the change and the new
							// label.
							if(localPlotTarget.owner.equalsIgnoreCase(player.getName().toString())||isAllowedOnPlot(localPlotTarget, player)){                                                      //If player owns or is added to the plot  
								if(!blacklisted(block.getTypeId(),player)){
									block.setTypeIdAndData(block.getTypeId(), (byte) count, false);
								}
								// The name is built from the block's current data after the write.
								// For a blacklisted block, the old value is shown.
								ItemStack oldItem = player.getInventory().getItem(oldSlot);
								ItemMeta meta = oldItem.getItemMeta();
								meta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(block.getTypeId())+":"+(String.valueOf(block.getData()).replace("16", "0")));
								oldItem.setItemMeta(meta);
							}
						}
					}
					if(player.isOp()
							||player.hasPermission("metacycler.bypass")){
						event.setCancelled(true);
						if(!blacklisted(block.getTypeId(),player)){
							block.setTypeIdAndData(block.getTypeId(), (byte) count, false);
						}
						ItemStack oldItem = player.getInventory().getItem(oldSlot);
						ItemMeta meta = oldItem.getItemMeta();
						meta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(block.getTypeId())+":"+(String.valueOf(block.getData()).replace("16", "0")));
						oldItem.setItemMeta(meta);
					}
				}
				// Outside plot worlds the rules of Cycler's third branch apply, with
				// metacycler.use or op plus WorldGuard build, membership, ownership, wgbypass or
				// op. A failed check here leaves the event uncancelled and sends no message.
				if(!PlotManager.isPlotWorld(block)){
					WorldGuardPlugin worldGuard = getWorldGuard();
					LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
					Vector position = BukkitUtil.toVector(block);
					RegionManager regionManager = worldGuard.getRegionManager(event.getPlayer().getWorld());
					ApplicableRegionSet setTarget = regionManager.getApplicableRegions(position);
					if((player.isOp()
							||player.hasPermission("metacycler.use"))
							&&((setTarget.canBuild(localPlayer))
							||(setTarget.isMemberOfAll(localPlayer))
							||(setTarget.isOwnerOfAll(localPlayer))
							||(player.hasPermission("metacycler.wgbypass"))
							||(player.isOp()))){
						event.setCancelled(true);
						if(!blacklisted(block.getTypeId(),player)){
							block.setTypeIdAndData(block.getTypeId(), (byte) count, false);
						}
						ItemStack oldItem = player.getInventory().getItem(oldSlot);
						ItemMeta meta = oldItem.getItemMeta();
						meta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(block.getTypeId())+":"+(String.valueOf(block.getData()).replace("16", "0")));
						oldItem.setItemMeta(meta);
					}
				}
			}
		}
	}
}
