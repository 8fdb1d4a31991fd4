// Stand-in for Bukkit's Chunk: a 16x16 column of a World that loads, firing ChunkLoadEvent, and unloads when told.
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;

public class Chunk {
    private final World world;
    private final String key;
    private final int x, z;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; this.key = x + "," + z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    public boolean isLoaded() { return world.loadedChunks.contains(key); }

    public boolean load() {
        if (world.loadedChunks.add(key)) Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(this));
        return true;
    }

    /**
     * Fires no ChunkUnloadEvent and leaves entities in place, unlike Paper, which unloads them
     * with the chunk.
     */
    public boolean unload() { return world.loadedChunks.remove(key); }

    public Entity[] getEntities() {
        return Bukkit.getServer().entities.stream().filter(entity -> entity.getWorld() == world
                && entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
}
