// Stand-in for the Paper server: worlds, players, entities, commands, and a scheduler that moves only when tick() is called.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements BukkitScheduler {
    public final File dir;
    public final Map<String, World> worlds = new LinkedHashMap<>();
    public final List<Player> players = new ArrayList<>();
    public final List<Entity> entities = new ArrayList<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    public Server(File dir) {
        this.dir = dir;
        Bukkit.server = this;
        for (World.Environment environment : World.Environment.values()) {
            World world = new World(environment.worldName, environment);
            worlds.put(world.getName(), world);
        }
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /**
     * Ignores the plugin, where Bukkit refuses a task from a disabled plugin.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }

    public BukkitTask schedule(Runnable run, long delay, long period) {
        Task task = new Task(run, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled || task.due > currentTick) continue;
            // A period of zero or less runs the task once, where Bukkit's runTaskTimer treats zero
            // as every tick.
            if (task.period > 0) task.due += task.period; else task.cancelled = true;
            try { task.run.run(); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        tasks.removeIf(task -> task.cancelled);
        players.forEach(Player::flushParticles);
    }

    private static class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable run, long due, long period) { this.run = run; this.due = due; this.period = period; }

        @Override
        public void cancel() { cancelled = true; }
    }
}
