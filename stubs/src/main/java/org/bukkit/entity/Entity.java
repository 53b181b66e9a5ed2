// Stand-in for the game server's API (not the real one): a thing in a world at a location.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

public class Entity {
	private static int lastId;
	private final int id = ++lastId;
	private final EntityType type;
	private final UUID uniqueId = UUID.randomUUID();
	protected Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
		location.getWorld().addEntity(this);
	}

	public EntityType getType() {
		return type;
	}

	public int getEntityId() {
		return id;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/** The others of its world inside the box that reaches x, y and z either way from it. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity other : getWorld().getEntities()) {
			Location at = other.getLocation();
			if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
				near.add(other);
			}
		}
		return near;
	}

	/** No plug-in here stores metadata, so every key has none. */
	public List<MetadataValue> getMetadata(String key) {
		return new ArrayList<MetadataValue>();
	}
}
