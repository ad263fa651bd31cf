// Stand-in for Paper's Player, played by the stand-in server's lines.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private Location location;
    private final Set<String> permissions = new HashSet<>();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() { return name; }
    /**
     * Built from the name alone; Paper takes it from the player's account.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    // Players have only the permissions granted to them; there is no op.
    public boolean hasPermission(String node) { return permissions.contains(node); }
    public void addPermission(String node) { permissions.add(node); }
    public boolean isOnline() { return Bukkit.getPlayerExact(name) == this; }
    public World getWorld() { return location.world(); }
    public Location getLocation() { return location; }
    public void teleport(Location location) { this.location = location; }

    /**
     * The location is ignored here and the sound only printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().show(name + " sound: " + sound + " " + volume + " " + pitch);
    }
}
