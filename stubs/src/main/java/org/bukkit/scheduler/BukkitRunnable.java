// A stand-in for the Bukkit API, not the real thing: a task the scheduler runs on server ticks until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	JavaPlugin plugin;
	long nextTick;
	long period;
	boolean cancelled;

	// first after delay ticks, then every period ticks
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		this.plugin = plugin;
		this.period = period;
		// Unlike Bukkit, this returns no BukkitTask and does not throw when the task is already
		// scheduled.
		plugin.getServer().getScheduler().schedule(this, delay);
	}

	public void cancel() {
		cancelled = true;
	}
}
