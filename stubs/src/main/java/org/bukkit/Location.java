// Stand-in for Paper's Location.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    // Euclidean distance; like the server, it throws for two different worlds.
    public double distance(Location other) {
        if (!world.equals(other.world)) throw new IllegalArgumentException("Cannot measure distance between " + world.name() + " and " + other.world.name());
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }
}
