/*
 * Lets creative players pick a block together with its data value, then place it back with that
 * data. Sneaking left-click adds a stack named "id:data", and the creative-inventory event swaps
 * the cursor stack for one carrying the block's data. On placement the display name is parsed back
 * into an id and data and written to the placed block, so that name is the only link between
 * picking and placing. The pick blacklist filters picking, and MetaCycler.blacklisted filters
 * placing.
 */
package me.gallatec;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("deprecation")
public class blockPlace implements Listener {
	 HashMap<Player, Integer> clickedID = new HashMap<Player, Integer>();
	 HashMap<Player, Byte> clickedMeta = new HashMap<Player, Byte>();
	  public blockPlace(MetaCycler plugin) {
		    this.plugin = plugin;
		    plugin.getServer().getPluginManager().registerEvents(this, plugin);
	  }
	  private MetaCycler plugin;

	
	

	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void pickBlock(PlayerInteractEvent e){
		
		//min var
		Player player = e.getPlayer();
		// The target block is looked up along the line of sight, up to 50 blocks away. The stack's
		// material comes from this target, while its name's id and data come from the clicked
		// block.
		Block targetBlock = e.getPlayer().getTargetBlock(null, 50);
		Action action = e.getAction();
		
		if(action == Action.LEFT_CLICK_BLOCK && e.getPlayer().isSneaking() && player.getGameMode() == GameMode.CREATIVE){
			
			
			byte tempmeta = e.getClickedBlock().getData();
			int tempid = e.getClickedBlock().getTypeId();
			
			ItemStack pickBlock = new ItemStack(targetBlock.getType());
			ItemMeta pickMeta = pickBlock.getItemMeta(); 
			
			pickMeta.setDisplayName(tempid + ":" +tempmeta);
			pickBlock.setItemMeta(pickMeta);
			
			// The named stack is added only when the inventory already holds that material.
			if(player.getInventory().contains(targetBlock.getType())){
				player.getInventory().addItem(pickBlock);
			}
			}
		}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPickUp(InventoryCreativeEvent e){
		Player player = (Player)e.getInventory().getHolder();
		
		if(e.isCancelled()){player.sendMessage("canceled");
		};
		
		ItemStack pickBlock = e.getCursor();
		ItemMeta pickMeta = pickBlock.getItemMeta();
		Block targetBlock = player.getTargetBlock(null, 50);
		// The text of the block's material data is scanned for direction words. Blocks that
		// mention facing, inversion or a compass direction are skipped, so only non-directional
		// blocks with non-zero data are picked.
		String facing = targetBlock.getState().getData().toString();
		if(player.getGameMode() == GameMode.CREATIVE 
				&& pickBlock.getType() != Material.AIR 
				&& !facing.contains("facing") 
				&& !facing.contains("inverted") 
				&& !facing.contains("GENERIC UP") 
				&& !facing.contains("GENERIC DOWN") 
				&&!facing.contains("WEST") 
				&& !facing.contains("NORTH") 
				&& !facing.contains("EAST") 
				&& !facing.contains("SOUTH") 
				&& !plugin.blacklist.getList("pickblacklist").contains(targetBlock.getTypeId())
				&& pickBlock.getType().isBlock() 
				&& pickBlock.getType() == targetBlock.getType() 
				&& targetBlock.getData() != 0 
				&& player.hasPermission("metacycler.use")){
					pickMeta.setDisplayName(targetBlock.getTypeId()+":"+targetBlock.getData());
					pickBlock.setItemMeta(pickMeta);
					e.getCursor().getData().setData(targetBlock.getData());
					// For example, type 35 with data 14 gives one item of 35 with damage 14, named
					// "35:14".
					ItemStack newBlock = new ItemStack(targetBlock.getType(), 1, targetBlock.getData());
					newBlock.setItemMeta(pickMeta);
					e.setCursor(newBlock);
		}
	}
	@SuppressWarnings("deprecation")
	@EventHandler
	public void blockPlace(BlockPlaceEvent e){
		Player player = e.getPlayer();
		ItemStack item = player.getItemInHand();
		ItemStack compare = new ItemStack(player.getItemInHand().getType());
		ItemMeta itemMeta = item.getItemMeta();
		String itemName = itemMeta.getDisplayName();
		
		try {
			if (item.getItemMeta().getDisplayName() != compare.getItemMeta().getDisplayName()){
				// The first pattern takes everything before the first colon. The second takes
				// everything from the first colon onward, and its colons are then stripped, so
				// "35:14" yields id "35" and data "14". A name without a colon makes m2.group()
				// throw, and a non-numeric part fails parsing. The empty catch absorbs both, and
				// the placement stays as it was.
				Pattern pattern = Pattern.compile("[^:]*");
				Pattern pattern2 = Pattern.compile("((?=:).+)");
				Matcher m = pattern.matcher(itemName);
				Matcher m2 = pattern2.matcher(itemName);
				m.find(); m2.find();
				String id = m.group(); String data = m2.group().replace(":", "");
				
		      // The parsed type and data are applied only when the placed block's data equals the
		      // held item's data, the parsed id equals the held item's type id, and the player has
		      // metacycler.use, as for picking, and may change that id despite the blacklist.
		      if(e.getBlockPlaced().getData() == e.getItemInHand().getData().getData()
		    		  && Integer.parseInt(id) == item.getTypeId()
		    		  && player.hasPermission("metacycler.use") && !plugin.blacklisted(item.getTypeId(), player)){
			    // The type and then the data are written over what the placement produced.
			    e.getBlock().setType(Material.getMaterial(Integer.valueOf(id)));
			    e.getBlock().setData(Byte.valueOf(data));
		      }
			}
		}catch(Exception ex){
			
		}
	}
			
	}
