// Stand-in for Bukkit's Location: a mutable point in a World, stored in YAML as a map with the world's name.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    /**
     * Adds the other's coordinates whatever its world, where Bukkit throws for Locations of
     * differing worlds.
     */
    public Location add(Location other) { return add(other.x, other.y, other.z); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Location multiply(double factor) { x *= factor; y *= factor; z *= factor; return this; }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    public Vector toVector() { return new Vector(x, y, z); }
    public Block getBlock() { return new Block(world, getBlockX(), getBlockY(), getBlockZ()); }
    public Chunk getChunk() { return new Chunk(world, getBlockX() >> 4, getBlockZ() >> 4); }

    /**
     * Adds the "==" key itself and has no yaw or pitch, unlike Bukkit, whose serializer adds that
     * key.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "org.bukkit.Location");
        map.put("world", world.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        return map;
    }

    public static Location deserialize(Map<?, ?> map) {
        return new Location(Bukkit.getWorld((String) map.get("world")), ((Number) map.get("x")).doubleValue(),
                ((Number) map.get("y")).doubleValue(), ((Number) map.get("z")).doubleValue());
    }

    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
