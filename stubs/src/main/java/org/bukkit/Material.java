// Stand-in for the game server's API (not the real one): the materials the plug-in and its jobs
// use, with their numeric ids. Ids below 256 are blocks.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), LOG(17), WOOL(35), CHEST(54), STONE_PLATE(70), WOOD_PLATE(72),
	PUMPKIN(86), DRAGON_EGG(122), DOUBLE_PLANT(175), STICK(280), BLAZE_ROD(369), GHAST_TEAR(370), GLASS_BOTTLE(374);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isBlock() {
		return id < 256;
	}

	/** The data of these blocks is the way they face. */
	public boolean isDirectional() {
		return this == PUMPKIN;
	}

	/** Null for an id that no material has. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
