// Stand-in for Bukkit's BoundingBox: the box between two corners, holding points from its minimum up to (not at) its maximum.
package org.bukkit.util;

public record BoundingBox(double getMinX, double getMinY, double getMinZ, double getMaxX, double getMaxY, double getMaxZ) {
    public static BoundingBox of(Vector a, Vector b) {
        return new BoundingBox(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public boolean contains(Vector v) {
        return v.getX() >= getMinX && v.getX() < getMaxX && v.getY() >= getMinY && v.getY() < getMaxY && v.getZ() >= getMinZ && v.getZ() < getMaxZ;
    }
}
