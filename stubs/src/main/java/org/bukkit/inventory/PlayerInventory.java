// Stand-in for the game server's API (not the real one): a player's 36 slots, the first nine the
// hotbar, one of them held.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	private int heldItemSlot;

	public PlayerInventory(InventoryHolder holder) {
		super(holder, 36);
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		this.heldItemSlot = slot;
	}
}
