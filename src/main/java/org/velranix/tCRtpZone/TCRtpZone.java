/*
 * Runs a server plugin that lets staff mark box-shaped zones with a wand item and, on a repeating
 * countdown, teleports every player standing in a zone to a random safe spot in a chosen world.
 * Wand clicks store two corners per player, and the create command hands them and a target world
 * to the zone manager, which holds all zone data. A one-second task moves each zone's two floating
 * name labels, counts down, shows titles to players inside, and at zero starts an asynchronous
 * search over random columns that falls back to world spawn after sixty misses. A half-second task
 * tracks which zone each player stands in so border particles show on entry, while chunk loads
 * delete untracked tagged labels and respawn missing ones. The holograms and countdowns maps are
 * shared by all these paths, and a zone only counts down while it has a live hologram entry.
 */
package org.velranix.tCRtpZone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bstats.bukkit.Metrics;

public class TCRtpZone extends JavaPlugin implements Listener {

    private FileConfiguration lang;
    private ZoneManager zoneManager;
    /**
     * Per zone, a two-element array: index 0 is the title stand two blocks above the zone center,
     * index 1 the countdown stand 1.7 blocks above. Entries are dropped when a zone's data turns
     * invalid or its center chunk is unloaded, and are rebuilt by updateHologram.
     */
    private Map<String, ArmorStand[]> holograms = new HashMap<>();
    /**
     * Seconds left per zone before the next teleport, lowered by one on each pass of the
     * one-second task and reset to getInterval() when it reaches zero. That task only walks
     * hologram entries, so a zone without a hologram neither counts down nor teleports anyone.
     */
    private Map<String, Integer> countdowns = new HashMap<>();
    /**
     * Wand selections keyed by player UUID: a left-clicked block goes here, a right-clicked block
     * into playerPos2. Both are cleared for that player after a successful create.
     */
    private Map<UUID, Location> playerPos1 = new HashMap<>();
    private Map<UUID, Location> playerPos2 = new HashMap<>();
    private String defaultLang = "en";
    /**
     * Colorized display name that a held blaze rod must match exactly to act as the wand. It is
     * rebuilt on enable and reload, so a wand handed out before the language changed stops
     * matching.
     */
    private String wandName;
    /**
     * Zone each player was last found in by the half-second check. It is used only to tell
     * entering a zone apart from staying in it.
     */
    private Map<UUID, String> playerCurrentZone = new HashMap<>();

    private static final String HOLOGRAM_TITLE_KEY = "hologram.title";
    private static final String HOLOGRAM_COUNTDOWN_KEY = "hologram.countdown";
    /**
     * The update checker reads update-checker.api-base from config with this as the default, then
     * appends the slug and "/version".
     */
    private static final String MODRINTH_API_BASE = "https://api.modrinth.com/v2/project/";
    private static final String MODRINTH_PROJECT_SLUG = "rtpzone";
    /**
     * Matches codes such as "&#b539b7" so colorize can turn the six hex digits into a real color
     * before the & codes are translated.
     */
    private final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
    /**
     * Every stand made by spawnHologram carries this tag, which lets onChunkLoad recognise labels
     * left over from an earlier run.
     */
    private static final String HOLOGRAM_SCOREBOARD_TAG = "rtpzone_hologram";

    /**
     * Blocks refused as ground, foot cell or head cell in findSafeSpotInColumn. CAVE_AIR is
     * passable, but because it is listed, a foot or head cell in cave air is refused, so spots
     * inside caves are skipped.
     */
    private final Set<Material> DANGEROUS_OR_UNDESIRABLE_BLOCKS = EnumSet.of(
            Material.LAVA, Material.MAGMA_BLOCK, Material.CACTUS, Material.SWEET_BERRY_BUSH,
            Material.FIRE, Material.VOID_AIR, Material.CAVE_AIR, Material.WATER,
            Material.POWDER_SNOW, Material.COBWEB, Material.WITHER_ROSE,
            Material.CRIMSON_NYLIUM, Material.WARPED_NYLIUM, Material.SOUL_SAND, Material.SOUL_SOIL
    );

    @Override
    public void onEnable() {
        try {
            // The false flag keeps any file already in the data folder, so edited config and
            // language files survive a restart.
            saveDefaultConfig();
            saveResource("lang/hu.yml", false);
            saveResource("lang/en.yml", false);
            saveResource("lang/de.yml", false);

            // Must run before anything that calls getLangString, because that method dereferences
            // lang without a null check.
            loadLangFile();
            if (lang == null) {
                getLogger().severe("Failed to load any language file. Disabling RtpZone plugin.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // Computed only after lang is known to be non-null. The same assignment is repeated on
            // reload.
            wandName = colorize(getLangString("messages.wand-name"));

            // Copies the bundled zone data file before the zone manager is constructed.
            saveResource("zonak.yml", false);

            zoneManager = new ZoneManager(this);
            int pluginId = 27505;
            new Metrics(this, pluginId);

            holograms.clear();
            countdowns.clear();
            playerCurrentZone.clear();
            // updateHologram only spawns labels for zones whose center world is loaded. Any zone
            // it skips gets its labels later from onChunkLoad, when its center chunk loads.
            for (String zoneName : zoneManager.getZones()) {
                if (zoneManager.arePositionsSet(zoneName) && zoneManager.getTeleportWorld(zoneName) != null) {
                    updateHologram(zoneName);
                }
            }

            getCommand("rtpzone").setExecutor(this::onCommand);
            getCommand("rtpzone").setTabCompleter(this::onTabComplete);

            // Registers onPlayerInteract and onChunkLoad. Both methods are annotated handlers on
            // this class.
            getServer().getPluginManager().registerEvents(this, this);

            // Both tasks run on the main thread. The first drives every countdown and teleport,
            // the second only the border particles.
            startScheduler();
            startPlayerZoneCheckScheduler();

            if (getConfig().getBoolean("update-checker.enabled", true)) {
                checkForUpdates();
            }
            getLogger().info("RtpZone plugin enabled successfully.");
        } catch (Exception e) {
            // Any exception during startup disables the plugin instead of leaving it half set up,
            // with tasks or handlers possibly missing.
            getLogger().severe("An unexpected error occurred during plugin enablement: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("RtpZone plugin is disabling. Cleaning up active holograms...");
        cleanupHologramsOnDisable();
        getLogger().info("RtpZone plugin disabled.");
    }

    /**
     * Removes every tracked stand that is still alive, then empties holograms and countdowns.
     * Stands that are not tracked are left alone, and onChunkLoad deletes them later by their tag.
     * Used by both onDisable and reload.
     */
    private void cleanupHologramsOnDisable() {
        for (ArmorStand[] hologramStands : holograms.values()) {
            if (hologramStands != null) {
                for (ArmorStand stand : hologramStands) {
                    if (stand != null && !stand.isDead()) {
                        stand.remove();
                    }
                }
            }
        }
        holograms.clear();
        countdowns.clear();
    }


    /**
     * Resolves lang/<language>.yml from the config, so language: de gives lang/de.yml. If that
     * fails it tries the default "en" file, and if that fails too it leaves lang null.
     */
    private void loadLangFile() {
        String currentLang = getConfig().getString("language", defaultLang);
        String langFileName = "lang/" + currentLang + ".yml";
        lang = YamlUtil.loadYamlFile(this, langFileName);
        if (lang == null) {
            getLogger().warning("Could not load language file: " + langFileName + ". Falling back to default language (" + defaultLang + ".yml).");
            lang = YamlUtil.loadYamlFile(this, "lang/" + defaultLang + ".yml");
            if (lang == null) {
                getLogger().severe("Failed to load default language file as well. Plugin may not function correctly.");
            }
        }
    }

    /**
     * Turns wand clicks into stored corners: a left click on a block sets the first corner and a
     * right click the second. Each stores the clicked block's location and echoes its world and
     * block coordinates.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // Cheap type and meta checks come first, so only a blaze rod that carries a display name
        // reaches the name comparison.
        if (item.getType() != Material.BLAZE_ROD || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }
        // The wand is identified only by its display name, so any blaze rod renamed to the same
        // coloured text also selects corners.
        if (item.getItemMeta().getDisplayName().equals(wandName)) {
            // Cancelling keeps the click from breaking or using the block while a corner is being
            // selected.
            event.setCancelled(true);
            Action action = event.getAction();
            // Clicks in the air are ignored. Only the two block actions are handled, and
            // getClickedBlock is expected to return a block for those.
            if (action == Action.LEFT_CLICK_BLOCK) {
                Location loc1 = event.getClickedBlock().getLocation();
                playerPos1.put(player.getUniqueId(), loc1);
                player.sendMessage(colorize(getLangString("messages.wand-pos1-set")
                        .replace("{world}", loc1.getWorld().getName())
                        .replace("{x}", String.valueOf(loc1.getBlockX()))
                        .replace("{y}", String.valueOf(loc1.getBlockY()))
                        .replace("{z}", String.valueOf(loc1.getBlockZ()))));
            } else if (action == Action.RIGHT_CLICK_BLOCK) {
                Location loc2 = event.getClickedBlock().getLocation();
                playerPos2.put(player.getUniqueId(), loc2);
                player.sendMessage(colorize(getLangString("messages.wand-pos2-set")
                        .replace("{world}", loc2.getWorld().getName())
                        .replace("{x}", String.valueOf(loc2.getBlockX()))
                        .replace("{y}", String.valueOf(loc2.getBlockY()))
                        .replace("{z}", String.valueOf(loc2.getBlockZ()))));
            }
        }
    }

    /**
     * Handles reload before the player check, so the console can run it too; every other
     * subcommand needs a player. It always returns true, so usage errors are reported through
     * language messages rather than the command's own usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            logDebug("Reload command initiated by " + sender.getName());

            logDebug("Step 1: Removing currently tracked hologram entities from the world.");
            // Stands are removed before the zones are reloaded, so a zone that was deleted or
            // moved in the file leaves no label behind.
            cleanupHologramsOnDisable();

            logDebug("Step 2: Clearing internal data stores.");
            // After this clear, players who are still inside a zone count as entering it on the
            // next check and see the border particles again.
            playerCurrentZone.clear();

            reloadConfig();
            loadLangFile();
            wandName = colorize(getLangString("messages.wand-name"));
            // Reloaded after the config and language, then every complete zone below gets new
            // stands and a full-length countdown.
            zoneManager.reload();

            logDebug("Step 4: Re-creating zones and holograms.");
            for (String zoneName : zoneManager.getZones()) {
                if (zoneManager.arePositionsSet(zoneName) && zoneManager.getTeleportWorld(zoneName) != null) {
                    updateHologram(zoneName);
                }
            }

            if (getConfig().getBoolean("update-checker.enabled", true)) {
                logDebug("Step 5: Checking for updates.");
                checkForUpdates();
            }

            sender.sendMessage(colorize(getLangString("messages.reloaded")));
            return true;
        }

        // The pattern variable gives the player-only subcommands a typed Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(colorize(getLangString("messages.only-player")));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lower-cased so the subcommands match in any letter case, for example "WAND" or "Create".
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "wand" -> {
                ItemStack wand = new ItemStack(Material.BLAZE_ROD);
                ItemMeta meta = wand.getItemMeta();
                meta.setDisplayName(wandName);
                meta.setLore(Arrays.asList(
                        colorize(getLangString("messages.wand-lore1")),
                        colorize(getLangString("messages.wand-lore2"))
                ));
                // The enchantment, with its tooltip hidden by the item flag, only gives the item a
                // glint.
                meta.addEnchant(Enchantment.LUCK, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                wand.setItemMeta(meta);
                player.getInventory().addItem(wand);
                player.sendMessage(colorize(getLangString("messages.wand-received")));
            }
            case "create" -> {
                if (args.length < 3) {
                    player.sendMessage(colorize(getLangString("messages.create-usage")));
                    return true;
                }
                // Zone names are lower-cased here and in delete, so "Spawn" and "spawn" refer to
                // one zone. The teleport world name is kept as typed and checked with
                // Bukkit.getWorld.
                String zoneName = args[1].toLowerCase();
                String teleportWorldName = args[2];

                Location loc1 = playerPos1.get(player.getUniqueId());
                Location loc2 = playerPos2.get(player.getUniqueId());

                if (loc1 == null || loc2 == null) {
                    player.sendMessage(colorize(getLangString("messages.create-no-wand-selection")));
                    return true;
                }
                // Both corners must share a world; the teleport target world can be any loaded
                // world.
                if (!loc1.getWorld().equals(loc2.getWorld())) {
                    player.sendMessage(colorize(getLangString("messages.wand-different-worlds")));
                    return true;
                }
                if (Bukkit.getWorld(teleportWorldName) == null) {
                    player.sendMessage(colorize(getLangString("messages.invalid-teleport-world").replace("{world}", teleportWorldName)));
                    return true;
                }

                // Creating a zone under an existing name overwrites its corners and target.
                // updateHologram then replaces its stands and restarts its countdown.
                zoneManager.setPos1(zoneName, loc1);
                zoneManager.setPos2(zoneName, loc2);
                zoneManager.setTeleportWorld(zoneName, teleportWorldName);
                // The selection is used up, so the next zone needs two fresh wand clicks.
                playerPos1.remove(player.getUniqueId());
                playerPos2.remove(player.getUniqueId());

                player.sendMessage(colorize(getLangString("messages.zone-created-successfully")
                        .replace("{zone}", zoneName)
                        .replace("{teleport_world}", teleportWorldName)));

                updateHologram(zoneName);
            }
            case "delete" -> {
                if (args.length < 2) {
                    player.sendMessage(colorize(getLangString("messages.specify-zone")));
                    return true;
                }
                String zoneName = args[1].toLowerCase();
                zoneManager.deleteZone(zoneName);
                player.sendMessage(colorize(getLangString("messages.zone-deleted").replace("{zone}", zoneName)));
                // Removing the stands and the countdown entry stops the one-second task from
                // counting down or teleporting for this zone.
                if (holograms.containsKey(zoneName)) {
                    for (ArmorStand stand : holograms.get(zoneName)) {
                        if (stand != null && !stand.isDead()) stand.remove();
                    }
                    holograms.remove(zoneName);
                }
                countdowns.remove(zoneName);
            }
            default -> sendHelp(player);
        }
        return true;
    }

    private void sendHelp(Player p) {
        // The header line is fixed text in hex-color format and is not taken from the language
        // file.
        p.sendMessage(colorize("&#b539b7&lRtpZone Help:"));
        p.sendMessage(colorize(getLangString("help.wand")));
        p.sendMessage(colorize(getLangString("help.create")));
        p.sendMessage(colorize(getLangString("help.delete")));
        p.sendMessage(colorize(getLangString("help.reload")));
    }

    /**
     * Completes by prefix: the first argument against the four subcommands, the second against
     * existing zone names for create and delete, and the third against loaded world names for
     * create, ignoring case. For example, "d" gives [delete]. The list is sorted before it is
     * returned.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String input = args[0].toLowerCase();
            List<String> subcommands = Arrays.asList("wand", "create", "delete", "reload");
            for (String sub : subcommands) {
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            if (List.of("create", "delete").contains(subCommand)) {
                String zoneInput = args[1].toLowerCase();
                for (String zoneName : zoneManager.getZones()) {
                    if (zoneName.startsWith(zoneInput)) {
                        completions.add(zoneName);
                    }
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("create")) {
            String worldInput = args[2].toLowerCase();
            for (World world : Bukkit.getWorlds()) {
                if (world.getName().toLowerCase().startsWith(worldInput)) {
                    completions.add(world.getName());
                }
            }
        }

        Collections.sort(completions);
        return completions;
    }

    /**
     * Creates or replaces a zone's two stands and resets its countdown to the full interval. It is
     * called on enable, reload and create, for stands found dead by the one-second task, and from
     * onChunkLoad. When the center world is not loaded or the zone is incomplete, it returns
     * without touching any existing entry.
     */
    protected void updateHologram(String zoneName) {
        Location center = zoneManager.getZoneCenter(zoneName);
        if (center == null || center.getWorld() == null || !zoneManager.arePositionsSet(zoneName) || zoneManager.getTeleportWorld(zoneName) == null) {
            logDebug("Cannot create hologram for zone " + zoneName + " (world not loaded or data incomplete). Will try again later.");
            return;
        }

        if (holograms.containsKey(zoneName)) {
            logDebug("Removing internal tracked hologram for zone " + zoneName + " before recreation.");
            for (ArmorStand stand : holograms.get(zoneName)) {
                if (stand != null && !stand.isDead()) stand.remove();
            }
            holograms.remove(zoneName);
        }

        // The title sits 2 blocks and the countdown 1.7 blocks above the center. The one-second
        // task moves both stands back to these same offsets on each pass.
        ArmorStand title = spawnHologram(center.clone().add(0, 2, 0), getLangString(HOLOGRAM_TITLE_KEY));
        // With the default interval of 30, the countdown line first reads 30, and the first pass
        // of the task shows 29.
        ArmorStand countdown = spawnHologram(center.clone().add(0, 1.7, 0), getLangString(HOLOGRAM_COUNTDOWN_KEY).replace("{seconds}", String.valueOf(getInterval())));
        holograms.put(zoneName, new ArmorStand[]{title, countdown});
        countdowns.put(zoneName, getInterval());
        logDebug("Hologram created/updated successfully for zone: " + zoneName);
    }

    private ArmorStand spawnHologram(Location loc, String text) {
        // Loads the center chunk first so the stand is spawned into a loaded chunk.
        if (!loc.getChunk().isLoaded()) {
            loc.getChunk().load();
        }
        ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);
        // An invisible marker stand with no gravity shows only its floating name, has no hitbox
        // and stays at the height it was spawned at.
        stand.setVisible(false);
        stand.setCustomName(colorize(text));
        stand.setCustomNameVisible(true);
        stand.setMarker(true);
        stand.setGravity(false);
        stand.addScoreboardTag(HOLOGRAM_SCOREBOARD_TAG);
        return stand;
    }

    /**
     * Repeats every 20 ticks, about once a second, after a one-second delay, so one pass equals
     * one second of countdown.
     */
    private void startScheduler() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Zones whose stands died are gathered here and rebuilt after the loop.
                // updateHologram puts entries into holograms, which would break the iterator if it
                // ran mid-loop.
                List<String> zonesToRecreate = new ArrayList<>();

                Iterator<Map.Entry<String, ArmorStand[]>> iterator = holograms.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArmorStand[]> entry = iterator.next();
                    String zoneName = entry.getKey();
                    ArmorStand[] hologramStands = entry.getValue();

                    // The zone was deleted or is incomplete, so its stands are removed and it
                    // stops counting down.
                    if (!zoneManager.getZones().contains(zoneName) || !zoneManager.arePositionsSet(zoneName) || zoneManager.getTeleportWorld(zoneName) == null) {
                        logDebug("Removing hologram for incomplete/non-existent zone: " + zoneName);
                        for (ArmorStand s : hologramStands) if (s != null && !s.isDead()) s.remove();
                        iterator.remove();
                        countdowns.remove(zoneName);
                        continue;
                    }
                    Location hologramCenterLoc = zoneManager.getZoneCenter(zoneName);
                    if (hologramCenterLoc == null || hologramCenterLoc.getWorld() == null) {
                        getLogger().warning("Hologram center/world for zone " + zoneName + " is null. Removing hologram.");
                        for (ArmorStand s : hologramStands) if (s != null && !s.isDead()) s.remove();
                        iterator.remove();
                        countdowns.remove(zoneName);
                        continue;
                    }

                    // While the center chunk is unloaded, the stands are removed and the entry
                    // dropped, which pauses this zone's teleports until onChunkLoad recreates it.
                    if (!hologramCenterLoc.getChunk().isLoaded()) {
                        logDebug("Hologram for zone " + zoneName + " in unloaded chunk. Removing for now.");
                        for (ArmorStand s : hologramStands) if (s != null && !s.isDead()) s.remove();
                        iterator.remove();
                        countdowns.remove(zoneName);
                        continue;
                    }

                    // Stands that were killed from outside are already gone, so only the entry is
                    // dropped. updateHologram rebuilds them after the loop with a fresh countdown.
                    if (hologramStands[0] == null || hologramStands[0].isDead() || hologramStands[1] == null || hologramStands[1].isDead()) {
                        logDebug("Holograms for zone " + zoneName + " are dead (e.g. /kill). Marking for recreation.");
                        iterator.remove();
                        countdowns.remove(zoneName);
                        zonesToRecreate.add(zoneName);
                        continue;
                    }

                    BoundingBox box = zoneManager.getZoneBox(zoneName);
                    Location center = zoneManager.getZoneCenter(zoneName);
                    World actualZonePhysicalWorld = Bukkit.getWorld(zoneManager.getZoneWorld(zoneName));

                    if (box == null || center == null || actualZonePhysicalWorld == null) {
                        getLogger().warning("Zone data for " + zoneName + " is invalid. Removing hologram.");
                        for (ArmorStand s : hologramStands) if (s != null && !s.isDead()) s.remove();
                        iterator.remove();
                        countdowns.remove(zoneName);
                        continue;
                    }

                    // Moving the stands each pass keeps the labels at the zone center even if the
                    // zone's corners change.
                    hologramStands[0].teleport(center.clone().add(0, 2, 0));
                    hologramStands[1].teleport(center.clone().add(0, 1.7, 0));

                    // Trace with an interval of 30: the stored value goes 30, 29, … 1, and on the
                    // thirtieth pass it reaches 0, players are teleported and 30 is stored again.
                    // One cycle therefore takes 30 seconds.
                    int time = countdowns.getOrDefault(zoneName, getInterval()) - 1;
                    countdowns.put(zoneName, time);
                    hologramStands[1].setCustomName(colorize(getLangString(HOLOGRAM_COUNTDOWN_KEY).replace("{seconds}", String.valueOf(time))));

                    List<Player> playersInZone = new ArrayList<>();
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        // A player counts as inside only when they are in the world of the zone's
                        // corners and the zone box contains their position.
                        if (player.getWorld().equals(actualZonePhysicalWorld) && box.contains(player.getLocation().toVector())) {
                            playersInZone.add(player);
                            // The title stays up for 25 ticks, longer than the 20-tick period, so
                            // it does not flicker between updates.
                            player.sendTitle(colorize(getLangString("title.in-zone")), colorize(getLangString("subtitle.timer").replace("{seconds}", String.valueOf(time))), 0, 25, 10);
                            // The bell sounds on the last three seconds: 3, 2 and 1, but not on 0.
                            if (time <= 3 && time > 0) {
                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.0f);
                            }
                        }
                    }

                    if (time <= 0) {
                        // The reset comes before the world check, so a missing target world still
                        // restarts the cycle. The continue then moves on to the next zone.
                        countdowns.put(zoneName, getInterval());

                        World targetTeleportWorld = Bukkit.getWorld(zoneManager.getTeleportWorld(zoneName));
                        if (targetTeleportWorld == null) {
                            getLogger().warning("Teleport world for zone '" + zoneName + "' not loaded. Skipping teleport.");
                            playersInZone.forEach(p -> p.sendMessage(colorize(getLangString("messages.teleport-failed-no-world"))));
                            continue;
                        }

                        // Everyone in the zone shares a single destination search.
                        // performTeleportation spreads them out afterwards.
                        if (!playersInZone.isEmpty()) {
                            playersInZone.forEach(p -> p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f));
                            findSafeRandomLocationAndTeleport(targetTeleportWorld, playersInZone);
                        }
                    }
                }

                if (!zonesToRecreate.isEmpty()) {
                    logDebug("Recreating " + zonesToRecreate.size() + " dead hologram(s) found during schedule.");
                    for (String zoneName : zonesToRecreate) {
                        updateHologram(zoneName);
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    /**
     * Every 10 ticks it finds the first zone whose box contains each player, so with overlapping
     * zones the earlier one in getZones() wins.
     */
    private void startPlayerZoneCheckScheduler() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    String currentZone = null;
                    for (String zoneName : zoneManager.getZones()) {
                        BoundingBox box = zoneManager.getZoneBox(zoneName);
                        World zoneWorld = box == null ? null : Bukkit.getWorld(zoneManager.getZoneWorld(zoneName));
                        if (box != null && zoneWorld != null && player.getWorld().equals(zoneWorld) && box.contains(player.getLocation().toVector())) {
                            currentZone = zoneName;
                            break;
                        }
                    }

                    String previousZone = playerCurrentZone.get(player.getUniqueId());

                    // Particles show only on entering a zone or switching to another zone, not on
                    // every pass while a player stays inside.
                    if (currentZone != null && !currentZone.equals(previousZone)) {
                        logDebug(player.getName() + " entered zone: " + currentZone);
                        displayZoneBorderParticles(player, currentZone);
                    } else if (currentZone == null && previousZone != null) {
                        logDebug(player.getName() + " exited zone: " + previousZone);
                    }

                    if (currentZone != null) {
                        playerCurrentZone.put(player.getUniqueId(), currentZone);
                    } else {
                        playerCurrentZone.remove(player.getUniqueId());
                    }
                }
            }
        }.runTaskTimer(this, 10L, 10L);
    }

    /**
     * Outlines the zone box's twelve edges with dust particles sent only to the entering player.
     * All settings are read from config on each call. For example, a duration of 3 seconds is 60
     * ticks, and at one run every 5 ticks the outline is drawn 12 times before the task cancels
     * itself.
     */
    private void displayZoneBorderParticles(Player player, String zoneName) {
        if (!getConfig().getBoolean("zone-border-particles.enabled", true)) {
            return;
        }

        BoundingBox box = zoneManager.getZoneBox(zoneName);
        World zoneWorld = Bukkit.getWorld(zoneManager.getZoneWorld(zoneName));
        if (box == null || zoneWorld == null) return;

        int rColor = getConfig().getInt("zone-border-particles.color-red", 255);
        int gColor = getConfig().getInt("zone-border-particles.color-green", 0);
        int bColor = getConfig().getInt("zone-border-particles.color-blue", 0);
        float size = (float) getConfig().getDouble("zone-border-particles.size", 1.0);
        double density = getConfig().getDouble("zone-border-particles.density", 0.5);
        int durationTicks = getConfig().getInt("zone-border-particles.duration-seconds", 3) * 20;

        Particle.DustOptions dustOptions = new Particle.DustOptions(Color.fromRGB(rColor, gColor, bColor), size);
        new BukkitRunnable() {
            int ticksElapsed = 0;
            @Override
            public void run() {
                if (ticksElapsed >= durationTicks) {
                    this.cancel();
                    return;
                }
                // Density is the step along each edge in blocks. For example, 0.5 on a 10-block
                // edge gives 21 points, counting both ends.
                for (double x = box.getMinX(); x <= box.getMaxX(); x += density) {
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, x, box.getMinY(), box.getMinZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, x, box.getMinY(), box.getMaxZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, x, box.getMaxY(), box.getMinZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, x, box.getMaxY(), box.getMaxZ()), 1, dustOptions);
                }
                for (double y = box.getMinY(); y <= box.getMaxY(); y += density) {
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMinX(), y, box.getMinZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMaxX(), y, box.getMinZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMinX(), y, box.getMaxZ()), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMaxX(), y, box.getMaxZ()), 1, dustOptions);
                }
                for (double z = box.getMinZ(); z <= box.getMaxZ(); z += density) {
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMinX(), box.getMinY(), z), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMaxX(), box.getMinY(), z), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMinX(), box.getMaxY(), z), 1, dustOptions);
                    player.spawnParticle(Particle.REDSTONE, new Location(zoneWorld, box.getMaxX(), box.getMaxY(), z), 1, dustOptions);
                }
                // Counts in the task's 5-tick period, matching the period passed to runTaskTimer
                // below.
                ticksElapsed += 5;
            }
        }.runTaskTimer(this, 0L, 5L);
    }

    /**
     * Allows 60 random columns before falling back to the target world's spawn point.
     */
    private void findSafeRandomLocationAndTeleport(World world, List<Player> playersToTeleport) {
        findSafeLocationAsynchronously(world, playersToTeleport, 60);
    }

    /**
     * Each attempt picks a random column off the main thread, loads its chunk asynchronously with
     * generation, and scans the column once the chunk is ready. It then returns to the main
     * thread, where it either teleports or recurses with one attempt fewer. A failed chunk load
     * also costs one attempt.
     */
    private void findSafeLocationAsynchronously(World world, List<Player> playersToTeleport, int attemptsLeft) {
        if (attemptsLeft <= 0) {
            getLogger().warning("Failed to find a safe RTP location after multiple attempts. Falling back to world spawn.");
            new BukkitRunnable() {
                @Override
                public void run() {
                    performTeleportation(playersToTeleport, world.getSpawnLocation());
                }
            }.runTask(this);
            return;
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                // The upper bound of nextInt is exclusive, hence the + 1. For example, an x-limit
                // of 1000 gives x from -1000 to 1000 inclusive.
                int x = ThreadLocalRandom.current().nextInt(-getConfig().getInt("x-limit"), getConfig().getInt("x-limit") + 1);
                int z = ThreadLocalRandom.current().nextInt(-getConfig().getInt("z-limit"), getConfig().getInt("z-limit") + 1);

                // Shifting right by 4 gives floor division by 16, so block x 17 is chunk 1 and
                // block x -1 is chunk -1. The true argument lets missing chunks be generated.
                CompletableFuture<Chunk> chunkFuture = world.getChunkAtAsync(x >> 4, z >> 4, true);

                chunkFuture.thenAccept(chunk -> {
                    Location safeLocation = findSafeSpotInColumn(world, x, z);

                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread through runTask, so the teleport, or the
                            // next attempt, starts from there.
                            if (safeLocation != null) {
                                logDebug("Found safe RTP location at: " + safeLocation.getBlockX() + ", " + safeLocation.getBlockZ());
                                performTeleportation(playersToTeleport, safeLocation);
                            } else {
                                findSafeLocationAsynchronously(world, playersToTeleport, attemptsLeft - 1);
                            }
                        }
                    }.runTask(TCRtpZone.this);
                }).exceptionally(ex -> {
                    // A failed load is logged, and the search continues from the main thread with
                    // one attempt fewer.
                    getLogger().severe("Exception during async chunk load for RTP: " + ex.getMessage());
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            findSafeLocationAsynchronously(world, playersToTeleport, attemptsLeft - 1);
                        }
                    }.runTask(TCRtpZone.this);
                    return null;
                });
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Scans down from one block above the column's highest block and returns the first cell whose
     * ground is solid, not liquid and not listed, and whose foot and head cells are passable and
     * not listed. The result is centred in the block at x + 0.5, z + 0.5. It returns null if no
     * such cell exists at or above min-rtp-y.
     */
    private Location findSafeSpotInColumn(World world, int x, int z) {
        int startY = world.getHighestBlockYAt(x, z) + 1;
        // In the End, a column whose start height is below 1 is rejected at once.
        if (world.getEnvironment() == World.Environment.THE_END && startY < 1) return null;

        int minRtpY = getConfig().getInt("min-rtp-y", 20);
        // Clamping keeps the head cell at y + 1 inside the world. For example, a max height of 320
        // caps the start at 318, putting the head at 319.
        if (startY > world.getMaxHeight() - 2) startY = world.getMaxHeight() - 2;
        if (startY < minRtpY) return null;

        for (int y = startY; y >= minRtpY; y--) {
            Location testLocation = new Location(world, x + 0.5, y, z + 0.5);
            Block blockBelow = testLocation.clone().subtract(0, 1, 0).getBlock();

            // Solid ground is still refused when it is listed, so magma blocks, soul sand and
            // nylium never count as ground.
            if (!blockBelow.getType().isSolid() || DANGEROUS_OR_UNDESIRABLE_BLOCKS.contains(blockBelow.getType()) || blockBelow.isLiquid()) {
                continue;
            }

            Block footBlock = testLocation.getBlock();
            Block headBlock = testLocation.clone().add(0, 1, 0).getBlock();

            if (footBlock.isPassable() && !DANGEROUS_OR_UNDESIRABLE_BLOCKS.contains(footBlock.getType()) &&
                    headBlock.isPassable() && !DANGEROUS_OR_UNDESIRABLE_BLOCKS.contains(headBlock.getType())) {
                return testLocation;
            }
        }
        return null;
    }

    /**
     * The first player lands on the found spot. Each following player tries a column 2 blocks
     * further along x and falls back to the found spot if that column has no safe cell. Message
     * texts are resolved once, before the loop.
     */
    private void performTeleportation(List<Player> playersToTeleport, Location safeLocation) {
        boolean titleEnabled = getConfig().getBoolean("teleport-messages.title.enabled", true);
        boolean actionBarEnabled = getConfig().getBoolean("teleport-messages.actionbar.enabled", true);

        String teleportedMessage = colorize(getLangString("messages.teleported"));
        String titleText = colorize(getLangString("teleport-feedback.title"));
        String subtitleText = colorize(getLangString("teleport-feedback.subtitle"));
        String actionbarText = colorize(getLangString("teleport-feedback.actionbar"));

        int offset = 0;
        for (Player player : playersToTeleport) {
            // Trace for three players with the found spot at x 100: the first goes to 100, the
            // second to a safe cell at x 102 if one exists, and the third to one at x 104.
            Location offsetSpot = offset > 0 ? findSafeSpotInColumn(safeLocation.getWorld(), safeLocation.getBlockX() + offset, safeLocation.getBlockZ()) : null;
            // Cloned so each player is teleported to their own Location object.
            Location teleportLocation = offsetSpot != null ? offsetSpot : safeLocation.clone();
            player.teleport(teleportLocation);

            player.sendMessage(teleportedMessage);

            if (titleEnabled) {
                // Fades in for 10 ticks, stays for 40 and fades out for 20.
                player.sendTitle(titleText, subtitleText, 10, 40, 20);
            }
            if (actionBarEnabled) {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(actionbarText));
            }
            offset += 2;
        }
    }

    /**
     * Interval in seconds, read fresh from config on each use, with a default of 30. It equals the
     * number of passes of the one-second task per cycle.
     */
    private int getInterval() {
        return getConfig().getInt("teleport-interval", 30);
    }

    /**
     * A missing key is logged and the key itself is returned, so players see text such as
     * "messages.reloaded" instead of an error.
     */
    private String getLangString(String path) {
        String val = lang.getString(path);
        if (val == null) {
            getLogger().warning("Missing language string for path: " + path);
            return path;
        }
        return val;
    }

    /**
     * Reads the debug flag on every call, so changing it takes effect once the config is reloaded.
     */
    public void logDebug(String message) {
        if (getConfig().getBoolean("debug", false)) {
            getLogger().info("[Debug] " + message);
        }
    }

    /**
     * Converts hex codes first and then the & codes, so "&#ff0000&lHi" becomes red and then bold.
     * A null message returns an empty string.
     */
    private String colorize(String message) {
        if (message == null) return "";

        Matcher matcher = hexPattern.matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            try {
                matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
            } catch (Exception e) {
                continue;
            }
        }
        matcher.appendTail(buffer);
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }


    private void removeOrphanedHologramsFromWorld() {
        logDebug("Legacy orphan hologram cleanup scan requested (checks loaded chunks only).");
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand as && as.getScoreboardTags().contains(HOLOGRAM_SCOREBOARD_TAG)) {
                }
            }
        }
        if (count > 0) {
            logDebug("Removed " + count + " orphaned holograms from *loaded* chunks.");
        }
    }

    /**
     * Fetches the version list off the main thread and parses it with Gson. It keeps release
     * versions whose game versions start with the plugin's API version and picks the highest
     * number with compareVersions. If that is newer than the running version, online operators and
     * holders of rtpzone.admin are told. Any failure ends in a debug log only.
     */
    private void checkForUpdates() {
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(getConfig().getString("update-checker.api-base", MODRINTH_API_BASE) + MODRINTH_PROJECT_SLUG + "/version");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "RtpZone/" + getDescription().getVersion() + " (plugin-contact.example)");

                    // Any status other than 200 skips parsing and is only logged at debug level.
                    if (connection.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        Gson gson = new Gson();

                        List<ModrinthVersion> versions = gson.fromJson(reader, new TypeToken<List<ModrinthVersion>>(){}.getType());
                        reader.close();

                        // An empty or missing list ends the check silently.
                        if (versions == null || versions.isEmpty()) return;

                        String currentVersion = getDescription().getVersion();
                        String mcVersion = getDescription().getAPIVersion();

                        // Prefix matching lets an API version of "1.20" match game versions "1.20"
                        // and "1.20.4".
                        versions.stream()
                                .filter(v -> "release".equalsIgnoreCase(v.version_type) && v.game_versions.stream().anyMatch(gv -> gv.startsWith(mcVersion)))
                                .map(v -> v.version_number)
                                .max(TCRtpZone.this::compareVersions)
                                .ifPresent(latest -> {
                                    if (compareVersions(latest, currentVersion) > 0) {
                                        String updateMsg = colorize("&a[&6RtpZone&a] &fÚj verzió elérhető: &b" + latest + " &f(Jelenlegi: &e" + currentVersion + "&f)");
                                        String linkMsg = colorize("&a[&6RtpZone&a] &fLetöltés: &nhttps://modrinth.com/plugin/rtpzone");

                                        Bukkit.getOnlinePlayers().stream()
                                                .filter(p -> p.isOp() || p.hasPermission("rtpzone.admin"))
                                                .forEach(p -> {
                                                    p.sendMessage(updateMsg);
                                                    p.sendMessage(linkMsg);
                                                });
                                        getLogger().info("New version available on Modrinth: " + latest);
                                    } else {
                                        logDebug("RtpZone is up to date (" + currentVersion + ").");
                                    }
                                });
                    } else {
                        logDebug("Failed to check for updates. HTTP " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    logDebug("Update check failed: " + e.getMessage());
                }
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0. So
     * "1.2" against "1.2.0" gives 0, and "1.10" against "1.9" gives 1, because 10 > 9 compares as
     * numbers, not text.
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int p1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
            int p2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;
            if (p1 < p2) return -1;
            if (p1 > p2) return 1;
        }
        return 0;
    }

    /**
     * Gson fills these fields by their names, which is why they match the JSON keys, underscores
     * included.
     */
    private static class ModrinthVersion {
        String version_number;
        String version_type;
        List<String> game_versions;
    }

    /**
     * First deletes every tagged stand in the loading chunk that no hologram entry tracks. Then,
     * for each zone without stands whose center lies in this chunk of the matching world, it
     * schedules updateHologram on a later tick. This is how labels come back after their chunk
     * unloads.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Nothing is done once the plugin is no longer enabled.
        if (!isEnabled()) return;

        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof ArmorStand as && entity.getScoreboardTags().contains(HOLOGRAM_SCOREBOARD_TAG)) {
                boolean isRegistered = false;

                // A stand is tracked if its UUID matches either slot of any entry, checked one
                // slot at a time.
                for (ArmorStand[] registeredArray : holograms.values()) {
                    if (registeredArray == null) continue;

                    if (registeredArray.length > 0 && registeredArray[0] != null && registeredArray[0].getUniqueId().equals(as.getUniqueId())) {
                        isRegistered = true;
                        break;
                    }
                    if (registeredArray.length > 1 && registeredArray[1] != null && registeredArray[1].getUniqueId().equals(as.getUniqueId())) {
                        isRegistered = true;
                        break;
                    }
                }

                // Untracked tagged stands come from earlier runs or from entries already dropped,
                // so they are deleted.
                if (!isRegistered) {
                    logDebug("Removing orphaned hologram found in newly loaded chunk: " + as.getCustomName() + " at " + as.getLocation().toVector());
                    as.remove();
                }
            }
        }

        for (String zoneName : zoneManager.getZones()) {
            if (holograms.containsKey(zoneName) || !event.getWorld().getName().equals(zoneManager.getZoneWorld(zoneName))) continue;
            Location center = zoneManager.getZoneCenter(zoneName);
            // Shifting block coordinates right by 4 gives chunk coordinates; for example, center x
            // -5 is in chunk -1.
            if (center != null && center.getBlockX() >> 4 == event.getChunk().getX() && center.getBlockZ() >> 4 == event.getChunk().getZ()) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Checked again when the task runs, because another path may have created
                        // the entry between scheduling and running.
                        if (!holograms.containsKey(zoneName)) updateHologram(zoneName);
                    }
                }.runTask(this);
            }
        }
    }
}
