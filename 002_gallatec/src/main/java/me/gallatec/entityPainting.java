/*
 * Lets a player change a painting's art with the configured main tool. A right-click moves to the
 * next art. Breaking the painting moves back one and cancels the break, so the painting stays
 * hung. With PlotMe enabled, ops or holders of metacycler.plotbypass may edit freely in plot
 * worlds, others only on plots they own or are allowed on, and other worlds need op or
 * metacycler.use. Without PlotMe, WorldGuard region rights decide. After each change the held tool
 * is renamed "PAINTING:" plus the new art id.
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.worldcretornica.plotme.Plot;
import com.worldcretornica.plotme.PlotManager;

import org.bukkit.Art;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class entityPainting implements Listener {

	private MetaCycler plugin;

	/**
	 * Registration happens here, so building one instance is enough to receive events; a second
	 * instance would also be registered, and each click would then step the art twice.
	 */
	public entityPainting(MetaCycler plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);

	}

	/**
	 * Looks the plugin up by the name "WorldGuard" and returns null when it is absent or is not a
	 * WorldGuardPlugin, so the cast below cannot fail.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = this.plugin.getServer().getPluginManager()
				.getPlugin("WorldGuard");

		if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
			return null;
		}

		return (WorldGuardPlugin) plugin;
	}

	/**
	 * True when any trimmed, comma-separated entry of the plot's allowed list equals name,
	 * ignoring case; a name such as " x " with spaces never matches, since only the entries are
	 * trimmed.
	 */
	static boolean isAllowedOnPlot(Plot plot, String name) {
		for (String allowed : plot.getAllowed().split(",")) {
			if (allowed.trim().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	@EventHandler
	public void paintingCycler(PlayerInteractEntityEvent e) {
		// Read from plugin.tools on each event, so the item id compared below is whatever that
		// setting holds at click time.
		int mainTool = plugin.tools.getInt("MetaCycler.mainTool");

		// Check for plotme compatibility
		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Player player = e.getPlayer();
			if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
				String plotId = PlotManager.getPlotId(player.getTargetBlock(
						null, 1024).getLocation());
				Plot localPlotTarget = PlotManager
						.getPlotById(player, plotId);
				String targetid = PlotManager.getPlotId(player.getTargetBlock(
						null, 2048).getLocation());

				// Players without bypass may only edit plots they own or are added to
				if (tool.getTypeId() == mainTool
						&& e.getRightClicked().getType() == EntityType.PAINTING
						&& (player.isOp() == false
						&& player.hasPermission("metacycler.plotbypass") == false)
						&& PlotManager.isPlotWorld(player) == true) {
					// A target that fails this test, including a plot that is still available,
					// gets the street message. A claimed plot the player is not on leaves the
					// painting unchanged and sends no message.
					if ((targetid != "")
							&& (PlotManager.isPlotAvailable(targetid, player) == false)) {
						if ((localPlotTarget.owner
								.equalsIgnoreCase(player.getName().toString()) == true || isAllowedOnPlot(
								localPlotTarget,
								player.getName().toString()) == true)) {

							Painting painting = (Painting) e.getRightClicked();
							int paintingID = painting.getArt().getId();
							// Steps forward and wraps around: with N art values, id N-2 becomes
							// N-1 and id N-1 becomes 0. The assignment inside the call also
							// updates paintingID, so the display name shows the new id.
							painting.setArt(Art.getById(paintingID = (paintingID + 1) % Art.values().length));
							toolmeta.setDisplayName(ChatColor.DARK_AQUA
									+ "PAINTING:" + paintingID);
							tool.setItemMeta(toolmeta);
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "You can't edit a street.");
					}

				}
				// Ops and plotbypass holders change any painting in a plot world; the plot lookups
				// above do not affect this branch.
				if (tool.getTypeId() == mainTool
						&& e.getRightClicked().getType() == EntityType.PAINTING
						&& (player.isOp() == true
						|| player.hasPermission("metacycler.plotbypass"))
						&& PlotManager.isPlotWorld(player) == true) {
					Painting painting = (Painting) e.getRightClicked();
					int paintingID = painting.getArt().getId();
					painting.setArt(Art.getById(paintingID = (paintingID + 1) % Art.values().length));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
				}
			}
			// Check for permission and that it's not a plot world
			if (tool.getTypeId() == mainTool
					&& e.getRightClicked().getType() == EntityType.PAINTING
					&& (player.isOp() == true
					|| player.hasPermission("metacycler.use"))
					&& PlotManager.isPlotWorld(player) == false) {

				Painting painting = (Painting) e.getRightClicked();
				int paintingID = painting.getArt().getId();
				painting.setArt(Art.getById(paintingID = (paintingID + 1) % Art.values().length));
				toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
						+ paintingID);
				tool.setItemMeta(toolmeta);
			}

		}
		// check for worldguard compatibility
		if (!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			// Returns early for other entity types, before the Painting cast below could fail on
			// them.
			if (e.getRightClicked().getType() != EntityType.PAINTING) {
				return;
			}
			ItemStack tool = e.getPlayer().getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Player player = e.getPlayer();
			Painting painting = (Painting) e.getRightClicked();
			int paintingID = painting.getArt().getId();
			WorldGuardPlugin worldGuard = getWorldGuard();
			LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
			Vector pt2 = BukkitUtil.toVector(painting.getLocation());
			RegionManager regionManager = worldGuard.getRegionManager(painting
					.getWorld());
			ApplicableRegionSet setClicked = regionManager
					.getApplicableRegions(pt2);
			if (tool.getTypeId() == mainTool
					&& e.getRightClicked().getType() == EntityType.PAINTING
					&& (player.isOp() == true
					|| player.hasPermission("metacycler.use"))) {
				// Any one of these is enough: build rights, membership of all applicable regions,
				// ownership of all of them, or metacycler.wgbypass. Otherwise the interaction is
				// cancelled and the player is told.
				if (setClicked.canBuild(localPlayer)
						|| setClicked.isMemberOfAll(localPlayer)
						|| setClicked.isOwnerOfAll(localPlayer)
						|| player.hasPermission("metacycler.wgbypass")) {
					painting.setArt(Art.getById(paintingID = (paintingID + 1) % Art.values().length));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
				} else {
					player.sendMessage(ChatColor.RED
							+ "You can not edit this region");
					e.setCancelled(true);
				}
			}
		}

	}

	@EventHandler
	public void paintingCycler(HangingBreakByEntityEvent e) {
		int mainTool = plugin.tools.getInt("MetaCycler.mainTool");

		// Only players are handled; the later casts to Player depend on this check.
		if (!(e.getRemover() instanceof Player)) {
			return;
		}

		if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			Player player = (Player) e.getRemover();
			ItemStack tool = player.getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
				String plotId = PlotManager.getPlotId(player.getTargetBlock(
						null, 1024).getLocation());
				Plot localPlotTarget = PlotManager
						.getPlotById(player, plotId);
				String targetid = PlotManager.getPlotId(player.getTargetBlock(
						null, 2048).getLocation());

				if (tool.getTypeId() == mainTool
						&& e.getEntity().getType() == EntityType.PAINTING
						&& (player.isOp() == false
						&& player.hasPermission("metacycler.plotbypass") == false)
						&& PlotManager.isPlotWorld(player) == true) {
					if ((targetid != "")
							&& (PlotManager.isPlotAvailable(targetid, player) == false)) {

						if (localPlotTarget.owner
								.equalsIgnoreCase(player.getName().toString()) == true || isAllowedOnPlot(
								localPlotTarget,
								player.getName().toString()) == true) {
							Painting painting = (Painting) e.getEntity();
							int paintingID = painting.getArt().getId();
							// Steps backward: adding N-1 before taking the remainder equals
							// subtracting one but keeps the operand non-negative, so id 0 becomes
							// N-1 rather than -1.
							painting.setArt(Art.getById(paintingID = (paintingID + Art.values().length - 1) % Art.values().length));
							toolmeta.setDisplayName(ChatColor.DARK_AQUA
									+ "PAINTING:" + paintingID);
							tool.setItemMeta(toolmeta);
							// Cancelling the break keeps the painting on the wall, so the hit only
							// changes its art; the handler then returns.
							e.setCancelled(true);
							return;
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "You can't edit a street.");
					}
				}
				if (tool.getTypeId() == mainTool
						&& e.getEntity().getType() == EntityType.PAINTING
						&& (player.isOp() == true
						|| player.hasPermission("metacycler.plotbypass"))
						&& PlotManager.isPlotWorld(player) == true) {
					Painting painting = (Painting) e.getEntity();
					int paintingID = painting.getArt().getId();
					painting.setArt(Art.getById(paintingID = (paintingID + Art.values().length - 1) % Art.values().length));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
					e.setCancelled(true);
					return;
				}
			}

			// Outside plot worlds, ops and metacycler.use holders step the art back; when no
			// branch matches, the break goes ahead as normal.
			if (tool.getTypeId() == mainTool
					&& e.getEntity().getType() == EntityType.PAINTING
					&& (player.isOp() == true
					|| player.hasPermission("metacycler.use"))
					&& PlotManager.isPlotWorld(player) == false) {
				Painting painting = (Painting) e.getEntity();
				int paintingID = painting.getArt().getId();
				painting.setArt(Art.getById(paintingID = (paintingID + Art.values().length - 1) % Art.values().length));
				toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
						+ paintingID);
				tool.setItemMeta(toolmeta);
				e.setCancelled(true);
			}

		}
		// remove id if using WG
		if (!Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
			if (e.getEntity().getType() != EntityType.PAINTING) {
				return;
			}
			Player player = (Player) e.getRemover();
			ItemStack tool = player.getItemInHand();
			ItemMeta toolmeta = tool.getItemMeta();
			Painting painting = (Painting) e.getEntity();
			int paintingID = painting.getArt().getId();
			// WG allowed check
			WorldGuardPlugin worldGuard = getWorldGuard();
			LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
			Vector pt2 = BukkitUtil.toVector(painting.getLocation());
			RegionManager regionManager = worldGuard.getRegionManager(painting
					.getWorld());
			ApplicableRegionSet setClicked = regionManager
					.getApplicableRegions(pt2);
			// Players without the main tool, or lacking op and metacycler.use, are not cancelled
			// here, and their break goes ahead.
			if (tool.getTypeId() == mainTool
					&& e.getEntity().getType() == EntityType.PAINTING
					&& (player.isOp() == true
					|| player.hasPermission("metacycler.use"))) {
				if (setClicked.canBuild(localPlayer)
						|| setClicked.isMemberOfAll(localPlayer)
						|| setClicked.isOwnerOfAll(localPlayer)
						|| player.hasPermission("metacycler.wgbypass")) {

					painting.setArt(Art.getById(paintingID = (paintingID + Art.values().length - 1) % Art.values().length));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
					e.setCancelled(true);
				} else {
					player.sendMessage(ChatColor.RED
							+ "You can not edit this region");
					// A refused player is messaged and the break is still cancelled, so the
					// painting stays on the wall.
					e.setCancelled(true);
				}
			}
		}

	}

}
