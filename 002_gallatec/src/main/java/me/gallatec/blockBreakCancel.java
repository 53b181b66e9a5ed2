/*
 * Cancels left-click-block interactions while the player holds any of the four configured
 * MetaCycler or BiomeCycler tool ids. Cancelling happens only on this interact event.
 * MetaCyclerNoPlotMe.Cycler does not skip cancelled events, so its left-click edits still run.
 */
package me.gallatec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class blockBreakCancel implements Listener {
	private MetaCycler plugin;

	public blockBreakCancel(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@EventHandler
	public void blockBreak(PlayerInteractEvent e) {

		// All four ids are read from the tools config on each event. A config value that is absent
		// reads as 0 through getInt.
		int mainTool = plugin.tools.getInt("MetaCycler.mainTool");
		int secondaryTool = plugin.tools.getInt("MetaCycler.secondaryTool");
		int mainToolBiome = plugin.tools
				.getInt("BiomeCycler.mainTool");
		int secondaryToolBiome = plugin.tools.getInt("BiomeCycler.secondaryTool");
		ItemStack tool = e.getPlayer().getItemInHand();
		if (tool.getTypeId() == mainTool
				|| tool.getTypeId() == secondaryTool || (tool.getTypeId() == mainToolBiome)
						|| (tool.getTypeId() == secondaryToolBiome)) {

			Action action = e.getAction();
			if (action == Action.LEFT_CLICK_BLOCK) {
				e.setCancelled(true);

			}

		}
	}

}
