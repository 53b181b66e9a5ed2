// Stand-in for the game server's API (not the real one): an entity breaks a hanging entity, such as
// a painting.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class HangingBreakByEntityEvent extends Event {
	private final Entity hanging, remover;

	public HangingBreakByEntityEvent(Entity hanging, Entity remover) {
		this.hanging = hanging;
		this.remover = remover;
	}

	public Entity getEntity() {
		return hanging;
	}

	public Entity getRemover() {
		return remover;
	}
}
