// Stand-in for Bukkit's Particle: the dust particle and its options.
package org.bukkit;

public enum Particle {
    REDSTONE;

    public record DustOptions(Color color, float size) {}
}
