// Stand-in for the game server's API (not the real one): a block is to be updated by physics,
// because of a change to a block of the given type beside it.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPhysicsEvent extends Event {
	private final Block block;
	private final int changed;

	public BlockPhysicsEvent(Block block, int changed) {
		this.block = block;
		this.changed = changed;
	}

	public Block getBlock() {
		return block;
	}

	public int getChangedTypeId() {
		return changed;
	}

	public Material getChangedType() {
		return Material.getMaterial(changed);
	}
}
