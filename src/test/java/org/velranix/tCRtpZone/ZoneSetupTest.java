package org.velranix.tCRtpZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ZoneSetupTest extends ServerTest {

    private List<String> help(String language) {
        // The four help lines in order wand, create, delete, reload; callers compare them with
        // subList(1, 5), skipping the first line received.
        return List.of("help.wand", "help.create", "help.delete", "help.reload").stream().map(key -> "Alex chat: " + lang(language, key)).toList();
    }

    @Test
    void enableWritesTheDataFilesAndAPlayerGetsHelp() throws Exception {
        // enable alone writes no config.yml first, so every file checked below has to come from
        // the plug-in itself.
        enable();
        for (String file : List.of("config.yml", "lang/hu.yml", "lang/en.yml", "lang/de.yml", "zonak.yml")) {
            assertTrue(data(file).exists(), file);
        }
        run("join Alex", "Alex /rtpzone");
        assertEquals(help("en"), said("Alex").subList(1, 5));
    }

    @Test
    void unknownSubcommandGetsHelpAndTheConsoleOnlyReload() throws Exception {
        start();
        run("join Alex", "Alex /rtpzone nope");
        assertEquals(help("en"), said("Alex").subList(1, 5));

        // A sender that is not a Player, collecting its messages, stands for the console; run
        // would send "/" lines to the host's console, which only prints.
        StringBuilder console = new StringBuilder();
        CommandSender sender = new CommandSender() {
            public void sendMessage(String message) { console.append(message); }
            public String getName() { return "CONSOLE"; }
        };
        host.server.commands.get("rtpzone").execute(sender, "rtpzone", new String[]{"wand"});
        assertEquals(en("messages.only-player"), console.toString());
    }

    @Test
    void wandGoesIntoTheInventory() throws Exception {
        start();
        run("join Alex", "Alex /rtpzone wand");
        // The item line comes before the chat line, as the wand is given before the message.
        assertEquals(List.of("Alex item: BLAZE_ROD name=" + en("messages.wand-name") + " lore=[" + en("messages.wand-lore1") + ", "
                        + en("messages.wand-lore2") + "] enchants={LUCK=1} flags=[HIDE_ENCHANTS]", "Alex chat: " + en("messages.wand-received")),
                said("Alex"));
    }

    @Test
    void wandClicksSetThePositionsAndOtherItemsDoNothing() throws Exception {
        start();
        run("join Alex", "Alex /rtpzone wand", "left Alex 1 63 2", "right Alex 4 70 5");
        assertEquals(List.of("Alex chat: " + en("messages.wand-pos1-set", "{world}", "world", "{x}", "1", "{y}", "63", "{z}", "2"),
                "Alex chat: " + en("messages.wand-pos2-set", "{world}", "world", "{x}", "4", "{y}", "70", "{z}", "5")), said("Alex").subList(2, 4));
        // The host turns a left-clicked block to AIR unless the event was cancelled, so the grass
        // left here shows the wand click was cancelled.
        assertEquals(Material.GRASS_BLOCK, Bukkit.getWorld("world").getType(1, 63, 2), "the click was cancelled");

        run("join Bea");
        // A plain blaze rod without the wand's meta must not act as the wand: her click clears the
        // block and she has no selection.
        player("Bea").getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
        run("left Bea 1 63 2", "Bea /rtpzone create arena world");
        assertEquals(Material.AIR, Bukkit.getWorld("world").getType(1, 63, 2));
        assertEquals("Bea chat: " + en("messages.create-no-wand-selection"), said("Bea").get(1));
    }

    @Test
    void createRefusesBadInput() throws Exception {
        start();
        // Each step trips one refusal in turn: no teleport world gives usage, no selection gives
        // no-wand-selection, pos1 in world with pos2 taken after tp into world_nether gives
        // different worlds, and a teleport world named nowhere gives invalid-teleport-world.
        run("join Alex", "Alex /rtpzone create arena", "Alex /rtpzone create arena world", "Alex /rtpzone wand",
                "left Alex 0 63 0", "tp Alex world_nether 0 64 0", "right Alex 5 70 5", "Alex /rtpzone create arena world",
                "tp Alex world 0 64 0", "right Alex 5 70 5", "Alex /rtpzone create arena nowhere");
        List<String> said = said("Alex");
        assertTrue(said.contains("Alex chat: " + en("messages.create-usage")));
        assertTrue(said.contains("Alex chat: " + en("messages.create-no-wand-selection")));
        assertTrue(said.contains("Alex chat: " + en("messages.wand-different-worlds")));
        assertTrue(said.contains("Alex chat: " + en("messages.invalid-teleport-world", "{world}", "nowhere")));
        // None of the refused attempts may write the zone.
        assertFalse(YamlConfiguration.loadConfiguration(data("zonak.yml")).contains("arena"));
    }

    @Test
    void createSavesTheZoneAndRaisesItsHologram() throws Exception {
        start();
        // The zone is typed as Arena but expected back as arena, in the message and as the key in
        // zonak.yml.
        run("join Alex", "Alex /rtpzone wand", "left Alex 0 63 0", "right Alex 6 70 6", "Alex /rtpzone create Arena world_nether");
        // Index 4 follows the wand item, wand-received and the two position messages.
        assertEquals("Alex chat: " + en("messages.zone-created-successfully", "{zone}", "arena", "{teleport_world}", "world_nether"), said("Alex").get(4));

        YamlConfiguration zones = YamlConfiguration.loadConfiguration(data("zonak.yml"));
        assertEquals("world 0.0 63.0 0.0", zones.get("arena.pos1").toString());
        assertEquals("world 6.0 70.0 6.0", zones.get("arena.pos2").toString());
        assertEquals("world", zones.getString("arena.world"));
        assertEquals("world_nether", zones.getString("arena.teleport-world"));

        assertEquals(2, stands().size());
        Location title = stands().get(0).getLocation();
        // The title stand sits at x and z 3, the centre of 0..6.
        assertEquals("world 3.0 68.5 3.0", title.toString());
        // With config.yml unchanged the countdown stand shows 30 seconds.
        assertEquals(en("hologram.countdown", "{seconds}", "30"), stands().get(1).getCustomName());

        // The selection is used up by the first create, so a second one is refused.
        run("Alex /rtpzone create other world");
        assertEquals("Alex chat: " + en("messages.create-no-wand-selection"), said("Alex").get(5));
    }

    @Test
    void deleteRemovesTheZoneAndItsHologram() throws Exception {
        start();
        makeZone("arena", "world");
        // The first delete, without a name, gets specify-zone.
        run("Alex /rtpzone delete", "Alex /rtpzone delete arena");
        assertEquals(List.of("Alex chat: " + en("messages.specify-zone"), "Alex chat: " + en("messages.zone-deleted", "{zone}", "arena")), said("Alex"));
        assertFalse(YamlConfiguration.loadConfiguration(data("zonak.yml")).contains("arena"));
        assertEquals(List.of(), stands());
    }

    @Test
    void reloadReadsTheLanguageAgainAndRemakesHolograms() throws Exception {
        start();
        makeZone("arena", "world");
        // configure saves language hu and reloads from the console; the holograms must be remade
        // in Hungarian.
        configure("language", "hu");
        assertEquals(2, stands().size());
        assertEquals(lang("hu", "hologram.countdown").replace("{seconds}", "30"), stands().get(1).getCustomName());
        run("Alex /rtpzone");
        assertEquals(help("hu"), said("Alex").subList(1, 5));
    }

    @Test
    void unknownLanguageFallsBackToEnglish() throws Exception {
        start("language", "xx");
        run("join Alex", "Alex /rtpzone reload", "Alex /rtpzone");
        assertEquals("Alex chat: " + en("messages.reloaded"), said("Alex").get(0));
        assertEquals(help("en"), said("Alex").subList(2, 6));
    }

    @Test
    void hologramsLeaveAtStopAndReturnAtTheNextStart() throws Exception {
        start();
        makeZone("arena", "world");
        // stop disables the plug-in, which must take its stands away; enable then builds a new
        // Host on the same directory, which must raise them again from zonak.yml.
        run("stop");
        assertEquals(List.of(), stands());
        enable();
        assertEquals(2, stands().size());
    }

    @Test
    void tabCompletesSubcommandsZonesAndWorlds() throws Exception {
        start();
        makeZone("arena", "world");
        PluginCommand command = host.server.commands.get("rtpzone");
        // Completion filters by the typed prefix: "cr" gives create, "a" after delete gives the
        // zone, and "world_n" matches only world_nether.
        assertEquals(List.of("create"), command.tabComplete(player("Alex"), "rtpzone", new String[]{"cr"}));
        assertEquals(List.of("arena"), command.tabComplete(player("Alex"), "rtpzone", new String[]{"delete", "a"}));
        assertEquals(List.of("world_nether"), command.tabComplete(player("Alex"), "rtpzone", new String[]{"create", "arena", "world_n"}));
    }
}
