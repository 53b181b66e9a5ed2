/*
 * Lets players holding a configured tool item change the data value (0 to 15) of a block they
 * click or look at. While sneaking, they can also copy and paste a block's id and data, and step
 * the data with the hotbar scroll wheel. Both event handlers do nothing while the PlotMe plugin is
 * enabled, and they return early when WorldGuard is missing. Otherwise each target is checked
 * against the tool, the use permission, the WorldGuard regions and the configured blacklist before
 * a block is changed. Copied values are kept per player name in the plugin's data config, so a
 * shift-left-click copy must come before a shift-right-click paste can do anything.
 */
package me.gallatec;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitUtil;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class MetaCyclerNoPlotMe implements Listener {

    /**
     * Owning plugin; supplies the tools, blacklist and data configurations that both handlers read
     * on every event.
     */
    private MetaCycler plugin;

    /**
     * Registers itself with the server's plugin manager here, so creating one instance is enough
     * to start receiving events.
     */
    public MetaCyclerNoPlotMe(MetaCycler plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Looks up WorldGuard by name and returns null when it is absent or of another type; both
     * handlers stop when they get null.
     */
    private WorldGuardPlugin getWorldGuard() {
        Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin("WorldGuard");

        if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
            return null;
        }

        return (WorldGuardPlugin) plugin;
    }

    /**
     * Used only for air clicks, where the target is the block at the end of the sight line; a true
     * result makes the click handler cancel the event and leave the block alone.
     */
    public boolean entityFind(Player P) {
// check for a non-player entity (searched within 20 blocks) lying within 2 blocks of any block on the player's line of sight.

        int range = 20;

        Block[] bs = P.getLineOfSight(null, range).toArray(new Block[0]);
        List<Entity> near = P.getNearbyEntities(range, range, range);

        for (Block b : bs) {
            for (Entity ent : near) {
                // Every pair of sight-line block and nearby entity is tested, and the first
                // non-player entity closer than 2 blocks ends the search.
                if (ent.getLocation().distance(b.getLocation()) < 2D && ent.getType()!= EntityType.PLAYER) {

                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true after telling the player when the id is in the blacklist config and the player
     * lacks the bypass permission; a bypassing player gets false and no message. Only the hotbar
     * handler calls it.
     */
    public boolean blacklisted(int id,Player P) {

        List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");

        if (blacklists.contains(id) || blacklists.contains(id)) {
            if (P.hasPermission("metacycler.blacklist.bypass")) return false;
                P.sendMessage(ChatColor.RED+"Sorry, the block id "+id+" is not allowed to be changed!");
            return true;
        }

        return false;
    }

    /**
     * Picks the target block, then checks the tool, the permission, the action, WorldGuard and the
     * blacklist in that order. After that it either steps the data value or copies and pastes it,
     * depending on whether the player is sneaking.
     */
    @EventHandler
    public void Cycler(PlayerInteractEvent e) {

        // Tool ids and the blacklist are read from config on every click, so config changes take
        // effect without re-registering.
        int maintool = plugin.tools.getInt("MetaCycler.mainTool");
        int secondarytool = plugin.tools.getInt("MetaCycler.secondaryTool");
        List<Integer> blacklists = (List<Integer>) plugin.blacklist.getList("blacklist");

        // While PlotMe is enabled this listener stays out entirely, before any block or region is
        // looked at.
        if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) {
            return;
        }

        Action A = e.getAction();
        Player P = e.getPlayer();
        Block targetblock = null;

        // if using air, get target block with 1000 as max range
        if (A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) targetblock = e.getPlayer().getTargetBlock(null, 1000);

        // If using block check the clicked block
        if (A == Action.RIGHT_CLICK_BLOCK || A == Action.LEFT_CLICK_BLOCK) targetblock = e.getClickedBlock();

        // stays 0 when no block was targeted
        int blockid = 0;

        // A null target throws here, and the catch leaves blockid at 0.
        try { blockid = targetblock.getTypeId(); } catch (Exception e1) {}

        ItemStack tool = e.getPlayer().getItemInHand();
        ItemMeta toolmeta = tool.getItemMeta();


        // WORLDGUARD
        WorldGuardPlugin worldGuard = getWorldGuard();
        // without WorldGuard no region can be checked, and the tools do nothing
        if (worldGuard == null) return;
        LocalPlayer localPlayer = worldGuard.wrapPlayer(P);
        Vector pt2 = null;
        RegionManager regionManager = null;
        ApplicableRegionSet SetTarget = null;

        // Any failure in the region lookup, for example with no target block, is swallowed and
        // leaves SetTarget null.
        try {
            pt2 = BukkitUtil.toVector(targetblock);
            regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
            SetTarget = regionManager.getApplicableRegions(pt2);
        } catch (Exception e1) {

        }

// Not using any of the two tools
        if (tool.getTypeId() != maintool && tool.getTypeId() != secondarytool) return;

// has no admin or use permissions
        if (!P.isOp() && !P.hasPermission("metacycler.use")) return;

// not left|right click
        if (!((A == Action.RIGHT_CLICK_BLOCK) || (A == Action.RIGHT_CLICK_AIR) || (A == Action.LEFT_CLICK_AIR) || (A == Action.LEFT_CLICK_BLOCK)) ){return;}

// can't work with WorldGuard
        if (!SetTarget.canBuild(localPlayer)) {
            // A build denial is overridden when the player is a member or owner of every
            // applicable region, has the wgbypass permission, or is op.
            if (!SetTarget.isMemberOfAll(localPlayer) && !SetTarget.isOwnerOfAll(localPlayer)) {
                if (!P.hasPermission("metacycler.wgbypass") && !P.isOp()) {
                    P.sendMessage(ChatColor.RED+"You can not edit this region");
                    return;
                }
            }
        }


// BLACKLISTED BLOCK
        if (blacklists.contains(targetblock.getTypeId()) || blacklists.contains(targetblock.getTypeId()))
            if (!P.hasPermission("metacycler.blacklist.bypass")) {
                P.sendMessage(ChatColor.RED+"Sorry, the block id "+targetblock.getTypeId()+" is not allowed to be changed!");
                // Cancelling keeps the click from having its normal effect on the blacklisted
                // block.
                e.setCancelled(true);
                return;
            }

            // if left or right click air, cancel the event when a non-player entity is along the line of sight
            if (A == Action.LEFT_CLICK_AIR || A == Action.RIGHT_CLICK_AIR) {
                if (entityFind(P)) {
                    e.setCancelled(true);
                    return;
                }
            }



            //this is for simple change meta without fishing(copy/paste) anything
            if (!P.isSneaking()) {

                // The value is stepped in a byte and then wrapped into the range 0 to 15.
                byte clickedmeta = targetblock.getData();


                if ((A == Action.RIGHT_CLICK_AIR || (A == Action.RIGHT_CLICK_BLOCK))) {
//RIGHTCLICK
                    targetblock.setData(++clickedmeta);
                    // Example: data 15 becomes 16, which is written and then replaced by 0.
                    if (clickedmeta > 15) {
                        targetblock.setData((byte) 0);
                    }
                    // The name shows id:data, and a displayed 16 is rewritten to 0; a wool block
                    // (id 35) stepped from 15 reads 35:0.
                    toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockid)+":"+String.valueOf(clickedmeta).replace("16","0"));
                    tool.setItemMeta(toolmeta);
                }

                if ((A == Action.LEFT_CLICK_AIR) || (A == Action.LEFT_CLICK_BLOCK)) {
//LEFTCLICK
                    targetblock.setData(--clickedmeta);
                    // Example: data 0 becomes -1, which is replaced by 15, and the displayed -1 is
                    // rewritten to 15.
                    if (clickedmeta < 0) {
                        targetblock.setData((byte) 15);
                    }

                    toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockid)+":"+String.valueOf(clickedmeta).replace("-1","15"));
                    tool.setItemMeta(toolmeta);
                }
            }

            //this is for copy paste: this will do the "fishing" stuff written in the tool display name
            if (P.isSneaking()) {

                // Shift-left-click stores the target's id and data under data.<player name>, saves
                // the data config right away, and reports the copied id:data.
                if ((A == Action.LEFT_CLICK_AIR) || (A == Action.LEFT_CLICK_BLOCK)) {
                    byte tempmeta = 0;
                    int tempid = 0;
                    tempmeta = targetblock.getData();
                    tempid = targetblock.getTypeId();

                    plugin.data.set("data." + P.getName().toString() + ".meta", targetblock.getData());
                    plugin.data.set("data." + P.getName().toString() + ".id", targetblock.getTypeId());
                    plugin.data.saveConfig();
                    P.sendMessage(ChatColor.DARK_AQUA + "You have copied the block+meta value: "+ ChatColor.RED + String.valueOf(tempid) + ":" + String.valueOf(tempmeta) + ChatColor.DARK_AQUA + " Press shift+rightclick to apply the value.");


                }


                // Pasting needs creative mode. In any other mode every sneaking click that got
                // this far sends the creative-mode message, including a left-click copy that
                // already happened.
                if (P.getGameMode() == GameMode.CREATIVE) {


                    if ((A == Action.RIGHT_CLICK_AIR) || (A == Action.RIGHT_CLICK_BLOCK)) {
                        byte meta = targetblock.getData();
                        // The paste happens only when a copied id exists; the stored meta is cast
                        // back to a byte and physics is not applied. The name then shows the id
                        // and data read before the paste.
                        if (plugin.data.get("data."+e.getPlayer().getName().toString()+".id") != null) targetblock.setTypeIdAndData(plugin.data.getInt("data."+e.getPlayer().getName().toString()+".id"),(byte) plugin.data.getInt("data."+e.getPlayer().getName().toString()+".meta"),false);
                        toolmeta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(blockid)+":"+meta);
                        tool.setItemMeta(toolmeta);
                    }
                }
                else {
                    P.sendMessage(ChatColor.RED+"You can only copy|paste blocks in Creative mode!");
                }
            }

    }



    /**
     * Scrolling the hotbar while sneaking with a tool steps the data of the block in sight by one,
     * instead of changing the held item.
     */
    @EventHandler
    public void itemChange(PlayerItemHeldEvent e) {

        if (Bukkit.getServer().getPluginManager().isPluginEnabled("PlotMe")) return;


        Player P = e.getPlayer();
        int newslot = e.getNewSlot();
        int oldslot = e.getPreviousSlot();
        int maintool = plugin.tools.getInt("MetaCycler.mainTool");
        int secondarytool = plugin.tools.getInt("MetaCycler.secondaryTool");
        int tool = P.getItemInHand().getTypeId();
        Block B = P.getTargetBlock(null, 1000);
        // count starts at the target's current data, and the slot comparisons below give it a
        // direction.
        int count = B.getData();

// this is required to iterate the counter up or down
        if (newslot > oldslot && oldslot != 0 && oldslot != 8) {
            count--;
        }

        if (newslot < oldslot && oldslot != 0 && oldslot != 8) {
            count++;

        }

        // Wrapping from slot 0 round to 8 counts as moving down one slot and raises the value.
        // Wrapping from 8 to 0 counts as moving up one slot and lowers it.
        if ((newslot == 8) && (oldslot == 0)) {
            count++;
        }

        if ((newslot == 7) && (oldslot == 8)) {
            count++;
        }

        if ((newslot == 0) && (oldslot == 8)) {
            count--;
        }

        if ((newslot == 1) && (oldslot == 0)) {
            count--;
        }
        // Wrapping keeps count within 0 to 15 before it is written to the block.
        if (count >15) { // up
            count = 0;
        }
        if (count < 0) { // down
            count = 15;
        }

        // WORLDGUARD
        WorldGuardPlugin worldGuard = getWorldGuard();
        // without WorldGuard no region can be checked, and the tools do nothing
        if (worldGuard == null) return;
        LocalPlayer localPlayer = worldGuard.wrapPlayer(P);
        Vector pt2 = null;
        RegionManager regionManager = null;
        ApplicableRegionSet SetTarget = null;

                pt2 = BukkitUtil.toVector(B);
                regionManager = worldGuard.getRegionManager(e.getPlayer().getWorld());
                SetTarget = regionManager.getApplicableRegions(pt2);


// not sneaking
        if (!P.isSneaking()) return;

// not using any of the two tools
        if ((tool != maintool) && (tool != secondarytool)) return;

// has no admin or use permissions
        if (!P.isOp() && !P.hasPermission("metacycler.use")) return;

        // can't work with WorldGuard
        if (!SetTarget.canBuild(localPlayer)) {
            if (!SetTarget.isMemberOfAll(localPlayer) && !SetTarget.isOwnerOfAll(localPlayer)) {
                if (!P.hasPermission("metacycler.wgbypass") && !P.isOp()) {
                    return;
                }
            }
        }

//cancel the event so the player don't return to another item
        e.setCancelled(true);

// BLACKLISTED ID's
        if (!blacklisted(B.getTypeId(),P))
            B.setTypeIdAndData(B.getTypeId(), (byte) count,false);

// GET ITEM(s)
        ItemStack oldItem =P.getInventory().getItem(oldslot);
        ItemMeta meta = oldItem.getItemMeta();

        // The slot change is cancelled above, so the item at oldslot is still the held tool. Its
        // name reads B's data after any write, so for a blacklisted block it shows the unchanged
        // value.
        meta.setDisplayName(ChatColor.DARK_AQUA+String.valueOf(B.getTypeId())+":"+String.valueOf(B.getData()).replace("16","0"));
        oldItem.setItemMeta(meta);


    }

}
