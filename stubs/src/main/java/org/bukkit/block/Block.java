// Stand-in for Bukkit's Block: one position of a World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return world.getType(x, y, z); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    /**
     * Uses the enum's solid flag, unlike Bukkit, which checks the collision shape.
     */
    public boolean isPassable() { return !getType().isSolid(); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
