// Stand-in for the game server's API (not the real one): runs tasks on the server's thread once
// their delay in ticks has passed.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Object[]> tasks = new ArrayList<Object[]>();
	private long now;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Object[] { now + delay, task });
		return tasks.size();
	}

	/** Called by the server at each tick; runs, in order, the tasks due by then. */
	public void runDueTasks(long tick) {
		now = tick;
		for (Object[] task : new ArrayList<Object[]>(tasks)) {
			if ((Long) task[0] <= tick) {
				tasks.remove(task);
				((Runnable) task[1]).run();
			}
		}
	}
}
