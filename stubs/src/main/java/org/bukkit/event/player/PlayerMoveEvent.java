// Stand-in for the game server's API (not the real one): a player moves or turns.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
	public PlayerMoveEvent(Player player, Location from, Location to) {
		super(player);
	}
}
