package org.velranix.tCRtpZone;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.BoundingBox;

/**
 * Each top-level key of zonak.yml is a zone name holding pos1, pos2, world and an optional
 * teleport-world.
 */
public class ZoneManager {
    private final TCRtpZone plugin;
    private final File file;
    private YamlConfiguration cfg;

    public ZoneManager(TCRtpZone plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "zonak.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    public void reload() {
        cfg = YamlConfiguration.loadConfiguration(file);
        plugin.logDebug("zonak.yml reloaded.");
    }

    private void save() {
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save zonak.yml: " + e.getMessage());
        }
    }

    public void setPos1(String z, Location l) {
        cfg.set(z + ".pos1", l);
        // Only pos1 records the world, and both corner lookups resolve through this key, so
        // setting pos1 again overwrites the zone's world.
        cfg.set(z + ".world", l.getWorld().getName());
        // Every change is written at once; a failed write is only logged, and the change stays in
        // memory until reload.
        save();
    }

    public void setPos2(String z, Location l) {
        cfg.set(z + ".pos2", l);
        save();
    }

    public void setTeleportWorld(String z, String worldName) {
        cfg.set(z + ".teleport-world", worldName);
        save();
    }

    public String getTeleportWorld(String z) {
        String worldName = cfg.getString(z + ".teleport-world");
        if (worldName == null) {
            worldName = plugin.getConfig().getString("default-world", "world");
        }
        return worldName;
    }

    public void deleteZone(String z) {
        cfg.set(z, null);
        save();
    }

    public Set<String> getZones() {
        // Every top-level key counts as a zone.
        return cfg.getKeys(false) != null ? cfg.getKeys(false) : Collections.emptySet();
    }

    public String getZoneWorld(String zone) {
        return cfg.getString(zone + ".world");
    }

    public Location getZoneCenter(String z) {
        Location pos1 = getLocation(z + ".pos1");
        Location pos2 = getLocation(z + ".pos2");

        // Corners in different worlds yield no center.
        if (pos1 != null && pos2 != null && pos1.getWorld().equals(pos2.getWorld())) {
            // Ensure that the world of pos1 matches the world stored for the zone
            if (!pos1.getWorld().getName().equals(getZoneWorld(z))) {
                plugin.getLogger().warning("Zone " + z + " has inconsistent world data (pos1 world: " + pos1.getWorld().getName() + ", stored world: " + getZoneWorld(z) + ").");
                return null; // Data inconsistency, cannot reliably get center
            }
            // Midpoint of the corners: (0,64,0) and (10,70,20) give (5,67,10).
            return pos1.clone().add(pos2).multiply(0.5); // Center is average of coordinates
        }
        return null;
    }

    public BoundingBox getZoneBox(String z) {
        Location pos1 = getLocation(z + ".pos1");
        Location pos2 = getLocation(z + ".pos2");

        if (pos1 != null && pos2 != null && pos1.getWorld().equals(pos2.getWorld())) {
            // BoundingBox.of orders min and max per axis, so either corner may be the larger.
            return BoundingBox.of(pos1.toVector(), pos2.toVector());
        }
        return null;
    }

    public boolean arePositionsSet(String z) {
        return cfg.contains(z + ".pos1") && cfg.contains(z + ".pos2") && cfg.contains(z + ".world");
    }

    public boolean isPos1Set(String z) {
        return cfg.contains(z + ".pos1");
    }

    /**
     * Safely retrieves a Location object from the config, handling potential world issues.
     * @param path The path to the Location object (e.g., "zonename.pos1").
     * @return The Location, or null if not found or world is invalid.
     */
    private Location getLocation(String path) {
        if (!cfg.contains(path)) {
            return null;
        }
        // Get the world name from the part of the path before ".pos1" or ".pos2"
        String worldName = cfg.getString(path.replace(".pos1", "").replace(".pos2", "") + ".world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("World '" + worldName + "' for path '" + path + "' not found. This might indicate an old/deleted world or misconfiguration.");
            return null;
        }
        return (Location) cfg.get(path); // Location serialization includes world reference, but we validate its existence.
    }
}
