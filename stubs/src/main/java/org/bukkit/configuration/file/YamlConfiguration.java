// Stand-in for Bukkit's YamlConfiguration: loads a YAML file with SnakeYAML; a missing file gives an empty one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    final Map<String, Object> defaults = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) config.root = loaded;
            } catch (IOException | YAMLException e) {
                Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    /**
     * Kept only for copyDefaults; unlike Bukkit, get never falls back to these values.
     */
    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public boolean isSet(String path) { return contains(path); }

    public YamlConfigurationOptions options() { return new YamlConfigurationOptions(this); }
}
