// Stand-in for Bukkit's Player: prints each thing it receives on standard output, a line each with its name, and keeps it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    public final List<String> received = new ArrayList<>();
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private boolean op;
    private int particles;
    private String particleKind;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean hasPermission(String permission) { return op; } // RtpZone's only permission defaults to op
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) { receive("chat", message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { receive("title", title + " | " + subtitle); }

    /**
     * Records only the sound's name; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { receive("sound", sound.name()); }

    /**
     * Only counts particles and keeps the last kind for flushParticles; nothing is shown as in
     * Bukkit.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        particles += count;
        particleKind = particle + " " + data;
    }

    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        receive("teleport", to.toString());
        return true;
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent component) {
            receive(type.name().toLowerCase(), component.toPlainText());
        }
    }

    public void receive(String kind, String text) {
        String line = name + " " + kind + ": " + text;
        received.add(line);
        System.out.println(line);
    }

    public void flushParticles() {
        if (particles > 0) receive("particles", particles + " " + particleKind);
        particles = 0;
    }
}
