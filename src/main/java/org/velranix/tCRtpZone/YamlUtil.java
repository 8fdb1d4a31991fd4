package org.velranix.tCRtpZone;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class YamlUtil {
    /**
     * Loads a YAML file from the plugin's data folder.
     * If the file doesn't exist, it will attempt to save a default copy from resources.
     * @param p The JavaPlugin instance.
     * @param filePath The relative path of the YAML file within the data folder (e.g., "config.yml", "zonak.yml").
     * @return The loaded YamlConfiguration, or null if loading fails or file cannot be created/found.
     */
    public static YamlConfiguration loadYamlFile(JavaPlugin p, String filePath) {
        File file = new File(p.getDataFolder(), filePath);
        if (!file.exists()) {
            p.getLogger().warning("File not found: " + filePath + ". Attempting to save default resource if available.");
            // Only copy when the jar bundles this path, since saveResource throws on a missing
            // resource; false leaves an existing file untouched.
            if (p.getResource(filePath) != null) p.saveResource(filePath, false);
            // Checked again because nothing is written when no bundled copy exists, and callers
            // must handle the null return.
            if (!file.exists()) {
                p.getLogger().severe("Failed to create file: " + filePath + ". Plugin may not function correctly.");
                return null;
            }
        }
        try {
            return YamlConfiguration.loadConfiguration(file);
        } catch (Exception e) { // Catch broader exceptions for file loading issues
            p.getLogger().severe("Error loading YAML file " + filePath + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
