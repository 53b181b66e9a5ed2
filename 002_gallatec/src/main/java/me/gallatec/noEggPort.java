/*
 * Cancels player clicks on dragon eggs so the clicks have no effect on them. It also cancels block
 * physics updates that involve a dragon egg.
 */
package me.gallatec;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class noEggPort implements Listener {
	private MetaCycler metacycler;

	public noEggPort(MetaCycler plugin) {
		metacycler = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@EventHandler
	public void onEggPort(PlayerInteractEvent e) {
		Action action = e.getAction();
		// All checks below run only when getItemInHand returns a non-null value.
		if (e.getPlayer().getItemInHand() != null) {
			// For players not sneaking, right-clicks are cancelled in creative and both kinds of
			// click in survival; other game modes pass.
			if (e.getPlayer().isSneaking() == false) {
				// Creative noEggPort

				if (e.getPlayer().getGameMode() == GameMode.CREATIVE
						&& action == Action.RIGHT_CLICK_BLOCK
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG) {
					e.setCancelled(true);
				}

				// survival noEggPort
				if (e.getPlayer().getGameMode() == GameMode.SURVIVAL
						&& (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK)
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG) {
					e.setCancelled(true);
				}
			}
			if (e.getPlayer().isSneaking() == true) {
				if (action == Action.LEFT_CLICK_BLOCK
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG) {
					e.setCancelled(true);
				}
				// Sneaking with an empty hand makes getItem() null, so that right-click is
				// cancelled, while a sneaking player holding an item is let through.
				if (action == Action.RIGHT_CLICK_BLOCK
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG
						&& e.getItem() == null) {
					e.setCancelled(true);
				}
			}
			// Repeats the sneaking rules above for survival players, with the same outcome.
			if (e.getPlayer().getGameMode() == GameMode.SURVIVAL
					&& e.getPlayer().isSneaking() == true) {
				if (action == Action.LEFT_CLICK_BLOCK
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG) {
					e.setCancelled(true);
				}
				if (action == Action.RIGHT_CLICK_BLOCK
						&& e.getClickedBlock().getType() == Material.DRAGON_EGG
						&& e.getItem() == null) {
					e.setCancelled(true);
				}
			}
		}
	}

	/**
	 * HIGHEST runs after lower priorities, so this cancellation overrides what earlier handlers
	 * set.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEggFall(BlockPhysicsEvent e) {
		if (e.getBlock().getType() == Material.DRAGON_EGG) {
			e.setCancelled(true);
		}
		if (e.getChangedType() == Material.DRAGON_EGG) {
			e.setCancelled(true);
		}
		// A raw changed type id of 122 is cancelled as well, in addition to the two Material
		// checks above.
		if (e.getChangedTypeId() == 122) {
			e.setCancelled(true);
		}

	}
}
