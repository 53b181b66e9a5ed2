// Stand-in for the game server's API (not the real one): a player opens an inventory window.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends Event {
	private final InventoryView view;

	public InventoryOpenEvent(InventoryView view) {
		this.view = view;
	}

	public InventoryView getView() {
		return view;
	}
}
