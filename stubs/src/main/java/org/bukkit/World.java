// Stand-in for Bukkit's World: flat ground (stone, grass on top at y 63, air above) whose blocks can be set.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public class World {
    public enum Environment {
        NORMAL("world"), NETHER("world_nether"), THE_END("world_the_end");

        final String worldName;

        Environment(String worldName) { this.worldName = worldName; }
    }

    private static final int GROUND = 64;
    final Set<String> loadedChunks = new HashSet<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final String name;
    private final Environment environment;

    World(String name, Environment environment) { this.name = name; this.environment = environment; }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    /**
     * Fixed at 256 for every world, where Bukkit gives each world's own height limit.
     */
    public int getMaxHeight() { return 256; }
    public Location getSpawnLocation() { return new Location(this, 8.5, GROUND, 8.5); }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        if (set != null) return set;
        if (y < 0 || y >= getMaxHeight()) return Material.VOID_AIR;
        return y < GROUND - 1 ? Material.STONE : y == GROUND - 1 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > 0 && getType(x, y, z) == Material.AIR) y--;
        return y;
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        Chunk chunk = new Chunk(this, x, z);
        chunk.load();
        return CompletableFuture.completedFuture(chunk);
    }

    public List<Entity> getEntities() {
        return Bukkit.getServer().entities.stream().filter(entity -> entity.getWorld() == this).toList();
    }

    /**
     * Always makes an ArmorStand, so any other type fails the cast with a ClassCastException;
     * Bukkit spawns the requested class.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) { return type.cast(new ArmorStand(location)); }
}
