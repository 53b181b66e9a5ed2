// Stand-in for the game server's API (not the real one): a click in an open inventory window, with
// the item on the cursor.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final InventoryView view;
	private ItemStack cursor;

	public InventoryClickEvent(InventoryView view, ItemStack cursor) {
		this.view = view;
		this.cursor = cursor;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public ItemStack getCursor() {
		return cursor;
	}

	public void setCursor(ItemStack cursor) {
		this.cursor = cursor;
	}
}
