// Stand-in for Bukkit's FileConfiguration: a tree of maps, paths joined with dots, written as YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    String header = "";

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        // Turns a map tagged as a Location into a new Location on each read; Bukkit keeps the
        // stored object and returns that.
        if (node instanceof Map<?, ?> map && "org.bukkit.Location".equals(map.get("=="))) return Location.deserialize(map);
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value instanceof Location location ? location.serialize() : value);
    }

    public boolean contains(String path) { return get(path) != null; }

    /**
     * Ignores deep and gives only top-level keys; Bukkit with deep true also lists nested paths
     * joined with dots.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(root.keySet()); }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(options).dump(root));
    }
}
