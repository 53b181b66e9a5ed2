// Stand-in for the game server's API (not the real one): an entity other than a player presses a
// block, such as a pressure plate.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityInteractEvent extends Event {
	private final Entity entity;
	private final Block block;

	public EntityInteractEvent(Entity entity, Block block) {
		this.entity = entity;
		this.block = block;
	}

	public Entity getEntity() {
		return entity;
	}

	public Block getBlock() {
		return block;
	}
}
