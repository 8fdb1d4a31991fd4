// Stand-in for Bukkit's BukkitRunnable: asynchronous tasks run on the tick thread at the next tick.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) { return task = Bukkit.getServer().schedule(this, 0, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return task = Bukkit.getServer().schedule(this, delay, period); }
    public BukkitTask runTaskAsynchronously(Plugin plugin) { return runTask(plugin); }
    public void cancel() { task.cancel(); }
}
