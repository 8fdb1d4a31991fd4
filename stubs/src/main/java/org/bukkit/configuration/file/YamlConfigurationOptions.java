// Stand-in for Bukkit's YamlConfigurationOptions: the header written on save, and copying defaults in.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions header(String header) {
        config.header = header.isEmpty() ? "" : "# " + header.replace("\n", "\n# ") + "\n\n";
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) config.defaults.forEach((path, value) -> { if (!config.contains(path)) config.set(path, value); });
        return this;
    }
}
