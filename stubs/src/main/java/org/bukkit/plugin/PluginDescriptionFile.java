// Stand-in for Bukkit's PluginDescriptionFile: plugin.yml read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Checks nothing, where Bukkit rejects a plugin.yml without name, main or version.
     */
    public PluginDescriptionFile(InputStream stream) { yaml = new Yaml().load(stream); }

    public String getName() { return (String) yaml.get("name"); }
    public String getMain() { return (String) yaml.get("main"); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getAPIVersion() { return String.valueOf(yaml.get("api-version")); }

    @SuppressWarnings("unchecked")
    public Set<String> getCommands() { return ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet(); }
}
