// Stand-in for the game server's API (not the real one): painting motives by id.
package org.bukkit;

public enum Art {
	KEBAB, AZTEC, ALBAN, AZTEC2, BOMB, PLANT, WASTELAND, POOL, COURBET, SEA, SUNSET, CREEBET, WANDERER,
	GRAHAM, MATCH, BUST, STAGE, VOID, SKULL_AND_ROSES, WITHER, FIGHTERS, POINTER, PIGSCENE, BURNINGSKULL,
	SKELETON, DONKEYKONG;

	public int getId() {
		return ordinal();
	}

	/** Null for an id that no motive has. */
	public static Art getById(int id) {
		return id >= 0 && id < values().length ? values()[id] : null;
	}
}
