// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

// Sync tasks run on one main thread, a tick being 50 ms; async tasks run on other threads.
public class BukkitScheduler {
	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService async = Executors.newCachedThreadPool();

	/**
	 * Returns nothing; Bukkit returns the task id.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		main.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		main.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
	}

	public void scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		async.execute(() -> {
			try {
				Thread.sleep(delay * 50);
				task.run();
			} catch(InterruptedException e) {
			}
		});
	}

	// Lets the async tasks end, then stops.
	public void finish() throws InterruptedException {
		async.shutdown();
		async.awaitTermination(1, TimeUnit.DAYS);
		main.shutdownNow();
	}
}
