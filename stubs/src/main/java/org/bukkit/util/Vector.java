// Stand-in for Bukkit's Vector: three coordinates.
package org.bukkit.util;

public record Vector(double getX, double getY, double getZ) {}
