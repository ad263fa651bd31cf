// Stand-in for Paper's World: a world is known by its name.
package org.bukkit;

public record World(String name) {
}
