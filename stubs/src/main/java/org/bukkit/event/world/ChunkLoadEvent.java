// Stand-in for Bukkit's ChunkLoadEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;

public class ChunkLoadEvent {
    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) { this.chunk = chunk; }

    public Chunk getChunk() { return chunk; }
    public World getWorld() { return chunk.getWorld(); }
}
