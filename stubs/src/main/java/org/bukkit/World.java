// Stand-in for the game server's API (not the real one): a world keeps its blocks (type id, data
// and biome each) and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Painting;

public class World {
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	/** Sends the chunk to the players again; the stand-in has no clients to send it to. */
	public boolean refreshChunk(int x, int z) {
		return true;
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	/** Entities add themselves here when they are made. */
	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return type == EntityType.PAINTING ? new Painting(location) : new Entity(type, location);
	}
}
