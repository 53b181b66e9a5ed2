// Stand-in for the game server's API (not the real one): a material with a data value. Its text
// names both, and for a block whose data is the way it faces, that direction.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
	private static final String[] FACES = { "SOUTH", "WEST", "NORTH", "EAST" };
	private final Material type;
	private byte data;

	public MaterialData(Material type, byte data) {
		this.type = type;
		this.data = data;
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return type + (type != null && type.isDirectional() ? " facing " + FACES[data & 3] : "") + "(" + data + ")";
	}
}
