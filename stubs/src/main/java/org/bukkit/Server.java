// Stand-in server. It plays the part of Paper with Vault and a permissions plug-in: it loads the
// plug-in from its jar as plugin.yml describes, enables it, then plays one action a line from
// standard input and prints what each player and the console receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    // Keyed by lowercase name.
    final Map<String, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> prefixes = new HashMap<>();
    private final Map<String, String> suffixes = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PrintStream out;

    // Usage: Server <plug-in jar or class folder>. The data folder is plugins/<name>/ here.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) server.run(line);
            } catch (RuntimeException e) {
                server.show("error in \"" + line + "\": " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Server(File plugin, File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        servicesManager.register(Chat.class, new Chat() {
            @Override
            public String getPlayerPrefix(Player player) { return prefixes.get(player.getName().toLowerCase()); }
            @Override
            public String getPlayerSuffix(Player player) { return suffixes.get(player.getName().toLowerCase()); }
        });
        URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command()));
        JavaPlugin instance = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        instance.init(new File(pluginsFolder, (String) description.get("name")));
        instance.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public Command getPluginCommand(String name) { return commands.get(name); }
    public void show(String line) { out.println(line); }

    // One action: join NAME [WORLD X Y Z], quit NAME, move NAME WORLD X Y Z, perm NAME NODE,
    // prefix NAME TEXT, suffix NAME TEXT, chat NAME TEXT, cmd NAME LABEL ARGS..., tab NAME LABEL ARGS...,
    // tick N. NAME console stands for the console in cmd and tab.
    public void run(String line) {
        String[] words = line.split(" ", 3);
        String name = words[1].toLowerCase();
        String rest = words.length > 2 ? words[2] : "";
        String[] args = rest.split(" ", -1);
        Player player = players.get(name);
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], args.length < 4 ? new Location(new World("world"), 0, 0, 0) : location(args));
                players.put(name, player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> players.remove(name);
            case "move" -> player.teleport(location(args));
            case "perm" -> player.addPermission(rest);
            case "prefix" -> prefixes.put(name, rest);
            case "suffix" -> suffixes.put(name, rest);
            case "chat" -> chat(player, rest);
            case "cmd", "tab" -> {
                CommandSender sender = name.equals("console") ? console : player;
                Command command = commands.get(args[0]);
                String[] commandArgs = Arrays.copyOfRange(args, 1, args.length);
                if (command == null) sender.sendMessage("Unknown command: " + args[0]);
                else if (words[0].equals("cmd")) command.execute(sender, args[0], commandArgs);
                else show(sender.getName() + " tab: " + command.tabComplete(sender, args[0], commandArgs));
            }
            case "tick" -> scheduler.tick(Integer.parseInt(words[1]));
            default -> show("unknown action: " + line);
        }
    }

    private static Location location(String[] args) {
        return new Location(new World(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
    }

    // As Paper does: all online players and the console view the message, and each viewer left
    // once the handlers ran gets the renderer's line.
    private void chat(Player player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(players.values());
        viewers.add(console);
        AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(text));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        for (Audience viewer : viewers) viewer.sendMessage(event.renderer().render(player, Component.text(player.getName()), event.message(), viewer));
    }
}
