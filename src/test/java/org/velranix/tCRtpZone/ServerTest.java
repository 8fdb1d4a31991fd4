package org.velranix.tCRtpZone;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Runs RtpZone in the Paper stand-in, loaded from the classpath as the stand-in's program loads it from its jar. */
abstract class ServerTest {
    @TempDir
    File dir;
    Host host;

    /** Enables the plug-in with config.yml changed by key/value pairs; update checks go to a closed local port. */
    void start(Object... settings) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        config.set("update-checker.api-base", "http://127.0.0.1:9/");
        // Settings come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        // Written before enable, so the first start already reads these settings.
        config.save(data("config.yml"));
        enable();
    }

    void enable() throws Exception {
        // A new Host over the same folder, so files written before a stop survive the next enable.
        host = new Host(dir);
        host.load(getClass().getClassLoader());
    }

    /** Changes config.yml and reloads it from the console. */
    void configure(String key, Object value) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set(key, value);
        config.save(data("config.yml"));
        run("/rtpzone reload");
    }

    /** Alex selects (0 63 0)-(6 70 6) in world with the wand and creates the zone. */
    void makeZone(String zone, String teleportWorld) {
        run("join Alex", "Alex /rtpzone wand", "left Alex 0 63 0", "right Alex 6 70 6", "Alex /rtpzone create " + zone + " " + teleportWorld);
        // Clears the setup chatter, so tests index said() from their own steps.
        said("Alex").clear();
    }

    void run(String... lines) {
        for (String line : lines) host.run(line);
    }

    File data(String name) { return new File(dir, "plugins/RtpZone/" + name); }

    /**
     * The player's own list, so clearing it drops what was received so far.
     */
    List<String> said(String player) { return host.player(player).received; }

    Player player(String name) { return host.player(name); }

    List<ArmorStand> stands() {
        return host.server.entities.stream().filter(e -> e instanceof ArmorStand).map(e -> (ArmorStand) e).toList();
    }

    /** The colourised text of a language key, with {placeholder}/value pairs filled in. */
    String lang(String language, String key, String... replacements) {
        String text = YamlConfiguration.loadConfiguration(new File("src/main/resources/lang/" + language + ".yml")).getString(key);
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    String en(String key, String... replacements) { return lang("en", key, replacements); }
}
