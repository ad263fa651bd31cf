package org.belteria.chatFormatPlus;

import java.util.List;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: saves the default config, takes Vault's chat provider for prefixes and
 * suffixes, and registers the chat listener and the commands.
 */
public final class ChatFormatPlus extends JavaPlugin {
    private static Chat vaultChat;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        vaultChat = getServer().getServicesManager().load(Chat.class);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        MsgCommand msgCommand = new MsgCommand();
        getCommand("msg").setExecutor(msgCommand);
        getCommand("msg").setTabCompleter(msgCommand);
        // TextCommand serves each type: "links" opens the book, the others print "<type>-text".
        for (String type : List.of("links", "rules", "help")) {
            getCommand(type).setExecutor(new TextCommand(getConfig(), type));
        }
    }

    public static Chat getVaultChat() {
        return vaultChat;
    }
}
