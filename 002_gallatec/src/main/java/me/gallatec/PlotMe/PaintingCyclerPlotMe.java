/*
 * Declares an empty Listener with no handlers or members.
 */
package me.gallatec.PlotMe;

import org.bukkit.event.Listener;

public class PaintingCyclerPlotMe implements Listener {}
