/*
 * Cancels pressure-plate triggers on plate blocks whose data value is above 1. Player steps are
 * caught for any material whose name contains PLATE, and entity presses only for WOOD_PLATE. Both
 * handlers run at HIGHEST priority, after lower-priority listeners have seen the event.
 */
package me.gallatec;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class NoPlatePress implements Listener {
	private MetaCycler plugin;

	public NoPlatePress(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPress(PlayerInteractEvent e) {
		Action action = e.getAction();

		if (action == Action.PHYSICAL) {
			// PHYSICAL actions include trampling and stepping, so the material name filter limits
			// this to plates.
			if (e.getClickedBlock().getType().toString().contains("PLATE")) {
				if (e.getClickedBlock().getData() > 1) {
					e.setCancelled(true);
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityPress(EntityInteractEvent e) {
		@SuppressWarnings("unused")
		Entity entity = e.getEntity();
		// Here the data value is tested before the type, and only wooden plates are covered for
		// non-player entities.
		if ((e.getBlock().getData() > 1) && (e.getBlock().getType() == Material.WOOD_PLATE)) {

			e.setCancelled(true);
		}
	}

}
