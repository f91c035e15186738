// A stand-in for the Bukkit API and the Minecraft server, not the real thing: counts the server's ticks and runs the tasks that are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<BukkitRunnable> tasks = new ArrayList<>();
	private long currentTick;

	void schedule(BukkitRunnable task, long delay) {
		task.nextTick = currentTick + delay;
		tasks.add(task);
	}

	// one server tick; a period of 0 runs every tick
	public void tick() {
		currentTick++;
		for (BukkitRunnable task : new ArrayList<>(tasks)) {
			if (!task.cancelled && task.nextTick <= currentTick) {
				task.nextTick = currentTick + Math.max(task.period, 1);
				task.run();
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}

	public boolean hasPendingTasks() {
		return !tasks.isEmpty();
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void cancelAllTasks() {
		tasks.clear();
	}
}
