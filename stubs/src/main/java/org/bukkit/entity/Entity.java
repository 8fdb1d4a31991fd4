// Stand-in for Bukkit's Entity: a thing in a world with a uuid, location, scoreboard tags, custom name and dead flag.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> scoreboardTags = new HashSet<>();
    private Location location;
    private String customName;
    private boolean dead;

    public Entity(Location location) {
        this.location = location.clone();
        location.getChunk().load();
        Bukkit.getServer().entities.add(this);
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Set<String> getScoreboardTags() { return scoreboardTags; }
    public boolean addScoreboardTag(String tag) { return scoreboardTags.add(tag); }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public boolean isDead() { return dead; }

    public void remove() {
        dead = true;
        Bukkit.getServer().entities.remove(this);
    }

    /**
     * Moves the entity and returns true even after remove(); Bukkit refuses to teleport a dead
     * entity.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        to.getChunk().load();
        return true;
    }
}
