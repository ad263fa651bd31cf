// Stand-in for Paper's JavaPlugin: the stand-in server creates it from plugin.yml's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Paper's JavaPlugin refuses to be built outside its plug-in class loader; this one has a plain
 * constructor and is set up through init.
 */
public abstract class JavaPlugin {
    private File dataFolder;
    private FileConfiguration config;

    // Called by the stand-in server before onEnable.
    public final void init(File dataFolder) { this.dataFolder = dataFolder; }

    public void onEnable() {}

    public Server getServer() { return Bukkit.getServer(); }

    public Command getCommand(String name) { return getServer().getPluginCommand(name); }

    // Copies the jar's config.yml to the data folder unless one is there.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml");
                 InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : null) {
                config = new FileConfiguration(in, new FileConfiguration(defaults, null));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
