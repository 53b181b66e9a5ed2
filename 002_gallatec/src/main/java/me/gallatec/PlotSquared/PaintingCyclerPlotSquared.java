/*
 * Lets a player holding the configured main tool cycle a hanging painting's art: right-clicking
 * steps it forward and hitting it steps it backward, with the break cancelled. Each handler picks
 * the permission rule by plugin state. With PlotSquared enabled, plot worlds need plot owner,
 * added or trusted status (or op or plotbypass), and other worlds need op or metacycler.use.
 * Without PlotSquared, WorldGuard build rights or wgbypass decide. After each change the held tool
 * is renamed to show the new art id.
 */
package me.gallatec.PlotSquared;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.intellectualcrafters.plot.object.Plot;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

import me.gallatec.MetaCycler;

import org.bukkit.Art;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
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

/**
 * Event listener that holds the plugin, for its tools config, and one shared PlotAPI used by both
 * handlers.
 */
public class PaintingCyclerPlotSquared implements Listener {
	private MetaCycler plugin;
	private PlotAPI API = null;

	public PaintingCyclerPlotSquared(MetaCycler plugin) {
		this.plugin = plugin;
		// Registering here means constructing the object is all that is needed for it to start
		// receiving events.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.API = new PlotAPI(null);
	}

	/**
	 * Returns the loaded WorldGuard plugin, or null if no plugin of that name is loaded or it has
	 * a different type.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = this.plugin.getServer().getPluginManager()
				.getPlugin("WorldGuard");

		if (plugin != null && plugin instanceof WorldGuardPlugin) {
			return (WorldGuardPlugin) plugin;
		}
		return null;
	}

	// Painting cycling forward on right click
	@EventHandler
	public void paintingCycler(PlayerInteractEntityEvent e) {
		// Any exception in the handler is caught and ignored, so the handler simply stops and
		// leaves the event as it is.
		try {

			// The tool item type id is read from config on every event, so config changes apply
			// without re-registering.
			int mainTool = this.plugin.tools.getInt("MetaCycler.mainTool");
			if (Bukkit.getServer().getPluginManager()
					.isPluginEnabled("PlotSquared")) {
				ItemStack tool = e.getPlayer().getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Player P = e.getPlayer();
				// Only this block's world is read, to decide whether plot-world rules or
				// plain-world rules apply.
				Block targetBlock = P.getTargetBlock(null, 2048);

				if (Bukkit.getServer().getPluginManager()
						.isPluginEnabled("PlotSquared")) {

					Plot targetPlot = null;
					// If the plot lookup throws, targetPlot stays null and the painting is treated
					// as standing on a street.
					try {
						targetPlot = API.getPlot(e.getRightClicked().getLocation());
					} catch (Exception e1) {

					}
					// Main tool cycling forward
					if (tool.getTypeId() == mainTool
							&& e.getRightClicked().getType() == EntityType.PAINTING
							&& (!P.isOp() && !P.hasPermission("metacycler.plotbypass"))
							&& API.isPlotWorld(targetBlock.getWorld())) {

						// if a plot is null, do not allow editing the streets
						if (targetPlot != null && targetPlot.hasOwner()) {
							// A non-op who is not owner, added or trusted gets no change and no
							// message.
							if (targetPlot.owner.equals(P.getUniqueId())
									|| targetPlot.isAdded(P.getUniqueId())
									|| targetPlot.trusted.contains(P
											.getUniqueId())) {

								Painting painting = (Painting) e
										.getRightClicked();
								Art pType = painting.getArt();
								int paintingID = pType.getId();
								// With N art values, ids are treated as indices 0 to N-1, so id
								// N-1 wraps forward to 0.
								paintingID = (paintingID + 1) % Art.values().length;
								painting.setArt(Art.getById(paintingID));

								// The tool is renamed, e.g. "PAINTING:5", and the meta is written
								// back because getItemMeta hands out a copy.
								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ "PAINTING:" + paintingID);
								tool.setItemMeta(toolmeta);
							}
						} else {
							// Reached when the plot is null or has no owner; either case is
							// reported as a street.
							P.sendMessage(ChatColor.RED
									+ "You can't edit a street.");
						}
					}
					// OP's can edit anywhere in plot worlds
					if (tool.getTypeId() == mainTool
							&& e.getRightClicked().getType() == EntityType.PAINTING
							&& (P.isOp() || P
									.hasPermission("metacycler.plotbypass"))
							&& API.isPlotWorld(targetBlock.getWorld())) {

						// Op or plotbypass skips the plot membership checks. The two plot-world
						// branches split on the same permission test, so at most one of them runs.
						Painting painting = (Painting) e.getRightClicked();
						Art pType = painting.getArt();
						int paintingID = pType.getId();
						paintingID = (paintingID + 1) % Art.values().length;
						painting.setArt(Art.getById(paintingID));
						toolmeta.setDisplayName(ChatColor.DARK_AQUA
								+ "PAINTING:" + paintingID);
						tool.setItemMeta(toolmeta);
					}
				}

				// Players with the permission can edit on non PS worlds
				if (tool.getTypeId() == mainTool
						&& e.getRightClicked().getType() == EntityType.PAINTING
						&& (P.isOp() || P.hasPermission("metacycler.use"))
						&& !API.isPlotWorld(targetBlock.getWorld())) {

					// Outside plot worlds, op or metacycler.use is enough and plot ownership is
					// ignored.
					Painting painting = (Painting) e.getRightClicked();
					Art pType = painting.getArt();
					int paintingID = pType.getId();
					paintingID = (paintingID + 1) % Art.values().length;
					painting.setArt(Art.getById(paintingID));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
				}
			}

			//////////////////////////////////////////////////////////////////////////////////
			///////////// START OF WORLDGUARD CODE
			//////////////////////////////////////////////////////////////////////////////////
			// If PlotSquared is not enabled
			if (!Bukkit.getServer().getPluginManager()
					.isPluginEnabled("PlotSquared")) {
				// Other entity types are skipped before the cast to Painting just below.
				if (e.getRightClicked().getType() != EntityType.PAINTING) {
					return;
				}
				ItemStack tool = e.getPlayer().getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Player P = e.getPlayer();
				Painting painting = (Painting) e.getRightClicked();
				Art pType = painting.getArt();
				int paintingID = pType.getId();

				// get WorldGuard
				WorldGuardPlugin WG = getWorldGuard();

				Vector pt2 = BukkitUtil.toVector(painting.getLocation());

				// Region data is looked up by the painting's world, not the player's target block.
				RegionManager regionManager = WG.getRegionManager(painting
						.getWorld());
				regionManager.getApplicableRegions(pt2);

				// Main tool cycling forward
				if (tool.getTypeId() == mainTool
						&& e.getRightClicked().getType() == EntityType.PAINTING
						&& (P.isOp() || P.hasPermission("metacycler.use"))) {

					// canBuild checks the painting's own location, so a player standing outside a
					// region can still be refused.
					if (WG.canBuild(P, painting.getLocation())
							|| P.hasPermission("metacycler.wgbypass")) {

						paintingID = (paintingID + 1) % Art.values().length;
						painting.setArt(Art.getById(paintingID));

						toolmeta.setDisplayName(ChatColor.DARK_AQUA
								+ "PAINTING:" + paintingID);
						tool.setItemMeta(toolmeta);

					} else {
						P.sendMessage(ChatColor.RED + "You can not edit this region");
						// Cancelling the interaction keeps the refused click from doing anything
						// else to the painting.
						e.setCancelled(true);
					}
				}
			}
		} catch (Exception e1) {

		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	///////////// START OF ENTITY BREAK CODE
	//////////////////////////////////////////////////////////////////////////////////
	@EventHandler
	public void paintingCycler(HangingBreakByEntityEvent e) {
		try {

			int mainTool = this.plugin.tools.getInt("MetaCycler.mainTool");
			if (Bukkit.getServer().getPluginManager()
					.isPluginEnabled("PlotSquared")) {
				// If the remover is not a player, this cast throws and the outer catch ends the
				// handler with the break left uncancelled.
				Player P = (Player) e.getRemover();
				ItemStack tool = P.getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Block targetBlock = P.getTargetBlock(null, 2048);

				if (Bukkit.getServer().getPluginManager()
						.isPluginEnabled("PlotSquared")) {
					Plot targetPlot = null;
					try {
						targetPlot = API.getPlot(e.getEntity().getLocation());
					} catch (Exception e1) {

					}

					// Main tool cycling backward
					if (tool.getTypeId() == mainTool
							&& e.getEntity().getType() == EntityType.PAINTING
							&& (!P.isOp() && !P.hasPermission("metacycler.plotbypass"))
							&& API.isPlotWorld(targetBlock.getWorld())) {

						// if a plot is null, do not allow editing the streets
						if (targetPlot != null && targetPlot.hasOwner()) {
							if (targetPlot.owner.equals(P.getUniqueId())
									|| targetPlot.isAdded(P.getUniqueId())
									|| targetPlot.trusted.contains(P
											.getUniqueId())) {

								Painting painting = (Painting) e.getEntity();
								Art pType = painting.getArt();
								int paintingID = pType.getId();
								// Adding N before the modulo keeps the sum non-negative, because
								// Java's % keeps the dividend's sign. With N arts, id 0 gives (0 +
								// N - 1) % N = N - 1, and id 3 gives 2.
								paintingID = (paintingID + Art.values().length - 1) % Art.values().length;
								painting.setArt(Art.getById(paintingID));

								toolmeta.setDisplayName(ChatColor.DARK_AQUA
										+ "PAINTING:" + paintingID);
								tool.setItemMeta(toolmeta);

								// Cancelling the break keeps the painting on the wall after its
								// art changes, and the return ends handling for this event.
								e.setCancelled(true);
								return;
							}
						} else {
							// Here the break is not cancelled, so the hit goes through as a normal
							// break.
							P.sendMessage(ChatColor.RED
									+ "You can't edit a street.");
						}
					}
					// OP's can edit anywhere in plot worlds
					if (tool.getTypeId() == mainTool
							&& e.getEntity().getType() == EntityType.PAINTING
							&& (P.isOp() || P
									.hasPermission("metacycler.plotbypass"))
							&& API.isPlotWorld(targetBlock.getWorld())) {

						Painting painting = (Painting) e.getEntity();
						Art pType = painting.getArt();
						int paintingID = pType.getId();
						paintingID = (paintingID + Art.values().length - 1) % Art.values().length;
						painting.setArt(Art.getById(paintingID));
						toolmeta.setDisplayName(ChatColor.DARK_AQUA
								+ "PAINTING:" + paintingID);
						tool.setItemMeta(toolmeta);

						// As in the member branch, the painting stays hung and handling ends.
						e.setCancelled(true);
						return;
					}
				}

				// Players with the permission can edit on non PS worlds
				if (tool.getTypeId() == mainTool
						&& e.getEntity().getType() == EntityType.PAINTING
						&& (P.isOp() || P.hasPermission("metacycler.use"))
						&& !API.isPlotWorld(targetBlock.getWorld())) {

					Painting painting = (Painting) e.getEntity();
					Art pType = painting.getArt();
					int paintingID = pType.getId();
					paintingID = (paintingID + Art.values().length - 1) % Art.values().length;
					painting.setArt(Art.getById(paintingID));
					toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
							+ paintingID);
					tool.setItemMeta(toolmeta);
					// No return is needed, since this is the last check in the PlotSquared block
					// and the WorldGuard block below requires PlotSquared to be disabled.
					e.setCancelled(true);
				}
			}
			//////////////////////////////////////////////////////////////////////////////////
			///////////// START OF WORLDGUARD CODE
			//////////////////////////////////////////////////////////////////////////////////
			// If PlotSquared is not enabled
			if (!Bukkit.getServer().getPluginManager()
					.isPluginEnabled("PlotSquared")) {
				// The type is checked before the remover is cast, so non-painting hangings end the
				// handler early.
				if (e.getEntity().getType() != EntityType.PAINTING) {
					return;
				}
				Player P = (Player) e.getRemover();
				ItemStack tool = P.getItemInHand();
				ItemMeta toolmeta = tool.getItemMeta();
				Painting painting = (Painting) e.getEntity();
				Art pType = painting.getArt();
				int paintingID = pType.getId();

				// get WorldGuard
				WorldGuardPlugin WG = getWorldGuard();

				Vector pt2 = BukkitUtil.toVector(painting.getLocation());

				RegionManager regionManager = WG.getRegionManager(painting
						.getWorld());
				regionManager.getApplicableRegions(pt2);

				// Main tool cycling backward
				if (tool.getTypeId() == mainTool
						&& e.getEntity().getType() == EntityType.PAINTING
						&& (P.isOp() || P.hasPermission("metacycler.use"))) {

					// Same rule as the right-click handler, but every outcome for a permitted tool
					// user below cancels the break.
					if (WG.canBuild(P, painting.getLocation()) 
							|| P.hasPermission("metacycler.wgbypass")) {

						paintingID = (paintingID + Art.values().length - 1) % Art.values().length;
						painting.setArt(Art.getById(paintingID));
						toolmeta.setDisplayName(ChatColor.DARK_AQUA + "PAINTING:"
								+ paintingID);
						
						tool.setItemMeta(toolmeta);
						e.setCancelled(true);

					} else {
						P.sendMessage(ChatColor.RED + "You can not edit this region");
						// A refused player keeps the painting intact and gets no art change, so
						// the main tool never breaks a painting in this mode.
						e.setCancelled(true);
					}
				}
			}
		} catch (Exception e1) {

		}
	}
}
