// Stand-in for the game server's API (not the real one): a painting hung in a world.
package org.bukkit.entity;

import java.util.Objects;

import org.bukkit.Art;
import org.bukkit.Location;

public class Painting extends Entity {
	private Art art = Art.KEBAB;

	public Painting(Location location) {
		super(EntityType.PAINTING, location);
	}

	public Art getArt() {
		return art;
	}

	public boolean setArt(Art art) {
		this.art = Objects.requireNonNull(art);
		return true;
	}
}
