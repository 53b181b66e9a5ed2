// Stand-in for the game server's API (not the real one): a player in a world. A permission that
// was not given answers the player's op status. Messages sent to the player are kept in order.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends Entity implements CommandSender, InventoryHolder {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final List<String> messages = new ArrayList<String>();
	private boolean op, sneaking;
	private GameMode gameMode = GameMode.SURVIVAL;

	public Player(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public Location getEyeLocation() {
		return new Location(getWorld(), location.getX(), location.getY() + 1.62, location.getZ(), location.getYaw(), location.getPitch());
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addAttachment(Plugin plugin, String name, boolean value) {
		permissions.put(name, value);
	}

	public boolean hasPermission(String name) {
		Boolean given = permissions.get(name);
		return given != null ? given : op;
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	/** What the player was told, oldest first. */
	public List<String> getReceivedMessages() {
		return messages;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** Air when the held slot is empty. */
	public ItemStack getItemInHand() {
		ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
		return held != null ? held : new ItemStack(Material.AIR);
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItem(inventory.getHeldItemSlot(), item);
	}

	/**
	 * The blocks from the eyes along the way the player looks, up to the first one that is not
	 * air, or up to maxDistance blocks. The stand-in sees through air alone, whatever the set.
	 */
	public List<Block> getLineOfSight(HashSet<Byte> transparent, int maxDistance) {
		Location eye = getEyeLocation();
		double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
		double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
		List<Block> blocks = new ArrayList<Block>();
		for (double step = 0; step <= maxDistance; step += 0.05) {
			Block block = getWorld().getBlockAt((int) Math.floor(eye.getX() + dx * step), (int) Math.floor(eye.getY() + dy * step), (int) Math.floor(eye.getZ() + dz * step));
			if (blocks.isEmpty() || blocks.get(blocks.size() - 1) != block) {
				blocks.add(block);
				if (block.getTypeId() != 0) {
					break;
				}
			}
		}
		return blocks;
	}

	/** The first block in sight that is not air, or the last one in reach. */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		List<Block> blocks = getLineOfSight(transparent, maxDistance);
		return blocks.get(blocks.size() - 1);
	}
}
