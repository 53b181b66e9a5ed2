// Stand-in for the game server's API (not the real one).
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
