// Stand-in for the game server's API (not the real one).
package org.bukkit.entity;

public enum EntityType {
	PLAYER, PAINTING, VILLAGER, PIG
}
