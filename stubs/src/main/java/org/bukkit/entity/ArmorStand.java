// Stand-in for Bukkit's ArmorStand: the look setters only matter to a renderer, which the stand-in has not.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    public ArmorStand(Location location) { super(location); }

    public void setVisible(boolean visible) {}
    public void setCustomNameVisible(boolean visible) {}
    public void setMarker(boolean marker) {}
    public void setGravity(boolean gravity) {}
}
