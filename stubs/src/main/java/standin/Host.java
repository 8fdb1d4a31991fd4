// Stand-in for the Paper server program: loads plug-in jars as a server does and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    public final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { System.out.println("CONSOLE chat: " + message); }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    public Host(File dir) throws IOException {
        server = new Server(dir);
        File bStats = new File(dir, "plugins/bStats/config.yml"); // this server has opted out: the network is closed
        if (bStats.getParentFile().mkdirs()) Files.writeString(bStats.toPath(), "enabled: false\n");
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        System.setErr(System.out);
        Host host = new Host(new File("."));
        for (String jar : args) host.load(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, Host.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do line = in.readLine(); while (host.run(line == null ? "stop" : line));
    }

    public void load(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        // Commands start with no executor, unlike Bukkit, where the owning plug-in is the default.
        description.getCommands().forEach(name -> server.commands.put(name, new PluginCommand()));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        plugin.setEnabled(true);
    }

    public Player player(String name) {
        return server.players.stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] w = line.split(" ");
        try {
            switch (w[0]) {
                // Fires no PlayerJoinEvent, unlike Paper.
                case "join" -> server.players.add(new Player(w[1], server.worlds.get("world").getSpawnLocation()));
                case "op" -> player(w[1]).setOp(true);
                case "tab" -> {
                    String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
                    System.out.println(server.commands.get(words[0]).tabComplete(player(w[1]), words[0], Arrays.copyOfRange(words, 1, words.length)));
                }
                case "left", "right" -> {
                    Player player = player(w[1]);
                    int x = Integer.parseInt(w[2]), y = Integer.parseInt(w[3]), z = Integer.parseInt(w[4]);
                    Action action = w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                    PlayerInteractEvent event = new PlayerInteractEvent(player, action, new Block(player.getWorld(), x, y, z));
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled() && action == Action.LEFT_CLICK_BLOCK) player.getWorld().setType(x, y, z, Material.AIR); // as a creative player's click
                }
                case "tp" -> player(w[1]).teleport(new Location(server.worlds.get(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
                case "setblock" -> server.worlds.get(w[1]).setType(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Material.valueOf(w[5]));
                case "load", "unload" -> {
                    Chunk chunk = new Location(server.worlds.get(w[1]), Integer.parseInt(w[2]), 0, Integer.parseInt(w[3])).getChunk();
                    if (w[0].equals("load")) chunk.load(); else chunk.unload();
                }
                case "kill" -> server.entities.stream().filter(e -> e instanceof ArmorStand).toList().forEach(Entity::remove);
                // Ticks run back to back, with no 50 ms pacing as on Paper.
                case "wait" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick(); }
                case "stop" -> {
                    // Disables plug-ins in load order, whereas Paper disables them in reverse.
                    plugins.forEach(plugin -> server.getPluginManager().disablePlugin(plugin));
                    return false;
                }
                default -> {
                    CommandSender sender = line.startsWith("/") ? console : player(w[0]);
                    String[] words = line.substring(line.indexOf('/') + 1).split(" ");
                    PluginCommand command = server.commands.get(words[0]);
                    if (command == null) sender.sendMessage("Unknown command: " + line);
                    else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
        return true;
    }
}
