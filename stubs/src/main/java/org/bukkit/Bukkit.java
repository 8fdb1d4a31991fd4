// Stand-in for Paper's Bukkit: static access to the one running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static World getWorld(String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        return server.worlds.get(name);
    }
    public static List<World> getWorlds() { return new ArrayList<>(server.worlds.values()); }
    /**
     * Returns the live player list, unlike Bukkit, whose collection is unmodifiable.
     */
    public static Collection<Player> getOnlinePlayers() { return server.players; }
    public static BukkitScheduler getScheduler() { return server; }
    public static String getName() { return "Paper stand-in"; }
    public static String getVersion() { return "1.20.4-standin"; }
    public static boolean getOnlineMode() { return false; }
}
