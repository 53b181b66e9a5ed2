// Stand-in for the game server's API (not the real one): a copy of a block's state.
package org.bukkit.block;

import org.bukkit.material.MaterialData;

public class BlockState {
	private final MaterialData data;

	public BlockState(MaterialData data) {
		this.data = data;
	}

	public MaterialData getData() {
		return data;
	}
}
