// Stand-in for Bukkit's Color: an RGB triple.
package org.bukkit;

public record Color(int red, int green, int blue) {
    /**
     * Unlike Bukkit, accepts values outside 0-255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
}
