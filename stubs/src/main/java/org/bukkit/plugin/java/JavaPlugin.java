// Stand-in for Bukkit's JavaPlugin: reads plugin.yml and resources through the class loader that loaded the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = new PluginDescriptionFile(getResource("plugin.yml"));
    private final File dataFolder = new File(Bukkit.getServer().dir, "plugins/" + description.getName());
    private final Logger logger = Logger.getLogger(description.getName());
    private FileConfiguration config;
    private boolean enabled;

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    @Override
    public File getDataFolder() { return dataFolder; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    @Override
    public Logger getLogger() { return logger; }

    public Server getServer() { return Bukkit.getServer(); }

    public PluginCommand getCommand(String name) { return getServer().commands.get(name); }

    @Override
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File out = new File(dataFolder, path);
        try (in) {
            // Keeps an existing file silently, where Bukkit logs a warning that it already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the file on disk; Bukkit also sets the jar's config.yml as defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
