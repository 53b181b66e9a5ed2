// Stand-in for the game server's API (not the real one): a creative player takes an item, as the
// pick block key does, and the cursor holds it.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {
	public InventoryCreativeEvent(InventoryView view, ItemStack cursor) {
		super(view, cursor);
	}
}
