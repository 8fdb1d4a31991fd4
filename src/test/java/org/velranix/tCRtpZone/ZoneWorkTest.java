/*
 * Runs zones over simulated ticks: the countdown and group teleport, the feedback switches and a
 * missing target world, where a safe spot may be, the border particles on entering, and the
 * hologram coming back after it is killed or unloaded or removing a stray one. Time moves only
 * through "wait N", which runs N server ticks; the interval settings count in seconds of 20 ticks,
 * as the countdown text shows. count tallies received lines that contain a text.
 */
package org.velranix.tCRtpZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.jupiter.api.Test;

class ZoneWorkTest extends ServerTest {

    private long count(String player, String text) { return said(player).stream().filter(line -> line.contains(text)).count(); }

    @Test
    void countdownEndsInATeleportTogether() throws Exception {
        start("teleport-interval", 4, "x-limit", 100, "z-limit", 100);
        makeZone("arena", "world_nether");
        // Both players stand inside the 0..6 zone; 20 ticks of a 4-second interval leave 3 on the
        // hologram and in Alex's subtitle.
        run("join Bea", "tp Alex world 2 64 2", "tp Bea world 3 64 3", "wait 20");
        assertEquals(en("hologram.countdown", "{seconds}", "3"), stands().get(1).getCustomName());
        assertTrue(said("Alex").contains("Alex title: " + en("title.in-zone") + " | " + en("subtitle.timer", "{seconds}", "3")));

        // 62 more ticks make 82, past the teleport at tick 80; three bell sounds must have played
        // by then.
        run("wait 62");
        assertEquals(3, count("Alex", "sound: BLOCK_NOTE_BLOCK_BELL"));
        Location alex = player("Alex").getLocation(), bea = player("Bea").getLocation();
        assertEquals("world_nether", alex.getWorld().getName());
        assertTrue(Math.abs(alex.getBlockX()) <= 100 && Math.abs(alex.getBlockZ()) <= 100 && alex.getBlockY() == 64, alex.toString());
        // Bea is expected two blocks along x from Alex, at the same height.
        assertEquals(alex.clone().add(2, 0, 0).toString(), bea.toString());
        assertTrue(said("Bea").containsAll(List.of("Bea chat: " + en("messages.teleported"),
                "Bea title: " + en("teleport-feedback.title") + " | " + en("teleport-feedback.subtitle"),
                "Bea action_bar: " + en("teleport-feedback.actionbar"))));
        // 18 more ticks reach tick 100, 20 after the teleport, so the restarted countdown shows 3
        // again.
        run("wait 18");
        assertEquals(en("hologram.countdown", "{seconds}", "3"), stands().get(1).getCustomName());
    }

    @Test
    void teleportFeedbackSwitchesAndAMissingWorld() throws Exception {
        // A 1-second interval teleports within the 22 ticks; only the chat message stays switched
        // on.
        start("teleport-interval", 1, "teleport-messages.title.enabled", false, "teleport-messages.actionbar.enabled", false);
        makeZone("arena", "world_nether");
        run("tp Alex world 2 64 2", "wait 22");
        assertEquals(1, count("Alex", en("messages.teleported")));
        assertEquals(0, count("Alex", en("teleport-feedback.title")) + count("Alex", "action_bar"));

        YamlConfiguration zones = YamlConfiguration.loadConfiguration(data("zonak.yml"));
        // A teleport world that does not exist, picked up by the reload, must leave Alex in world
        // with the failure message.
        zones.set("arena.teleport-world", "nowhere");
        zones.save(data("zonak.yml"));
        run("/rtpzone reload", "tp Alex world 2 64 2", "wait 22");
        assertEquals(1, count("Alex", en("messages.teleport-failed-no-world")));
        assertEquals("world", player("Alex").getWorld().getName());
    }

    @Test
    void safeSpotNeedsSafeSolidGroundAboveTheLowestY() throws Exception {
        // Limits of 0 leave only column 0,0 to try, whose spot is centred at 0.5.
        start("x-limit", 0, "z-limit", 0, "teleport-interval", 1);
        makeZone("arena", "world_nether");
        // Lava under 2 63 0, Bea's spot two blocks along x, must not stop her: she is expected on
        // Alex's spot instead.
        run("join Bea", "setblock world_nether 2 63 0 LAVA", "tp Alex world 2 64 2", "tp Bea world 3 64 3", "wait 22");
        assertEquals("world_nether 0.5 64.0 0.5", player("Alex").getLocation().toString());
        assertEquals("world_nether 0.5 64.0 0.5", player("Bea").getLocation().toString());

        String spawn = Bukkit.getWorld("world_nether").getSpawnLocation().toString();
        for (Material ground : List.of(Material.LAVA, Material.WATER, Material.MAGMA_BLOCK)) {
            // With the only column standing on unsafe ground, Alex is expected at the nether's
            // spawn after the wait.
            run("setblock world_nether 0 63 0 " + ground, "tp Alex world 2 64 2", "wait 200");
            assertEquals(spawn, player("Alex").getLocation().toString(), ground.name());
        }
        run("setblock world_nether 0 63 0 GRASS_BLOCK");
        // Ground at 63 puts the spot at 64, below a min-rtp-y of 65, so spawn is used again.
        configure("min-rtp-y", 65);
        run("tp Alex world 2 64 2", "wait 200");
        assertEquals(spawn, player("Alex").getLocation().toString());
    }

    @Test
    void enteringAZoneDrawsItsBorder() throws Exception {
        data("zonak.yml").getParentFile().mkdirs();
        // A zone entry with only pos2 is in the file before enable; the plug-in must start and
        // still draw arena's border.
        Files.writeString(data("zonak.yml").toPath(), "half:\n  pos2: {==: org.bukkit.Location, world: world, x: 40.0, y: 64.0, z: 40.0}\n");
        start("zone-border-particles.color-green", 255, "zone-border-particles.size", 2.0,
                "zone-border-particles.density", 1.0, "zone-border-particles.duration-seconds", 1);
        makeZone("arena", "world");
        run("tp Alex world 2 64 2", "wait 40");
        // Only green is set, so red and blue come from config.yml.
        String burst = "Alex particles: 88 REDSTONE DustOptions[color=Color[red=255, green=255, blue=0], size=2.0]";
        assertEquals(List.of(burst, burst, burst, burst), said("Alex").stream().filter(line -> line.contains("particles")).toList());

        // Leaving the zone before disabling the particles makes the next entry a fresh one.
        run("tp Alex world 20 64 20", "wait 10");
        configure("zone-border-particles.enabled", false);
        said("Alex").clear();
        run("tp Alex world 2 64 2", "wait 40");
        assertEquals(0, count("Alex", "particles"));
    }

    @Test
    void killedOrUnloadedHologramComesBack() throws Exception {
        start();
        makeZone("arena", "world");
        // kill removes every armor stand; within 20 ticks the hologram must be back with its full
        // countdown.
        run("wait 40", "kill");
        assertEquals(List.of(), stands());
        run("wait 20");
        assertEquals(2, stands().size());
        assertEquals(en("hologram.countdown", "{seconds}", "30"), stands().get(1).getCustomName());

        // Block 3,3 lies in chunk 0,0, where the zone's stands are; they must go while it is
        // unloaded and come back after it loads.
        run("unload world 3 3", "wait 20");
        assertEquals(List.of(), stands());
        run("load world 3 3", "wait 21");
        assertEquals(en("hologram.countdown", "{seconds}", "29"), stands().get(1).getCustomName());
    }

    @Test
    void untrackedHologramIsRemovedWhenItsChunkLoads() throws Exception {
        start();
        makeZone("arena", "world");
        // A stand carrying the hologram tag but not made by the plug-in must be removed when its
        // chunk's load event arrives, while the tracked stands stay.
        ArmorStand orphan = new ArmorStand(new Location(Bukkit.getWorld("world"), 3, 68, 3));
        orphan.addScoreboardTag("rtpzone_hologram");
        host.server.getPluginManager().callEvent(new ChunkLoadEvent(orphan.getLocation().getChunk()));
        assertTrue(orphan.isDead());
        assertEquals(2, stands().size());
        assertFalse(stands().get(0).isDead());
    }
}
