// Stand-in for Bukkit's Chunk: a 16x16 column of a World that loads once, firing ChunkLoadEvent.
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;

public class Chunk {
    private final World world;
    private final String key;
    private final int x, z;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; this.key = x + "," + z; }

    public boolean isLoaded() { return world.loadedChunks.contains(key); }

    public boolean load() {
        if (world.loadedChunks.add(key)) Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(this));
        return true;
    }

    public Entity[] getEntities() {
        return Bukkit.getServer().entities.stream().filter(entity -> entity.getWorld() == world
                && entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
}
