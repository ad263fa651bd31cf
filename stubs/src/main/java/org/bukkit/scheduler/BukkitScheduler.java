// Stand-in for Paper's scheduler: time moves only when the stand-in server ticks it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.put(task, currentTick + delay); }

    // Advances the given number of ticks, running each task when its tick comes.
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Map.Entry<Runnable, Long> task : new ArrayList<>(tasks.entrySet())) {
                if (task.getValue() <= currentTick) {
                    tasks.remove(task.getKey());
                    task.getKey().run();
                }
            }
        }
    }
}
