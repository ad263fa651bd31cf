/*
 * Sends a private message between two online players. The command checks the sender and target,
 * then builds a line for each side with Vault prefixes and suffixes, and plays a chime to the
 * recipient. Tab completion offers online names for the first argument.
 */
package org.belteria.chatFormatPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MsgCommand implements CommandExecutor, TabCompleter {
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders are ignored silently; returning true stops Bukkit from showing usage.
        if (!(sender instanceof Player player)) return true;

        if (args.length < 2) {
            player.sendMessage(legacy.deserialize("&cИспользуйте: /msg <игрок> <текст>"));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        // Messaging yourself gets the same "not found" reply as an unknown name.
        if (target == null || target.equals(player)) {
            player.sendMessage(legacy.deserialize("&cИгрок не найден."));
            return true;
        }

        String pPrefix = ChatFormatPlus.getVaultChat().getPlayerPrefix(player);
        String pSuffix = ChatFormatPlus.getVaultChat().getPlayerSuffix(player);
        String tPrefix = ChatFormatPlus.getVaultChat().getPlayerPrefix(target);
        String tSuffix = ChatFormatPlus.getVaultChat().getPlayerSuffix(target);

        // Everything after the name is rejoined with single spaces.
        String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // Prefix and suffix are parsed as legacy codes, but the message is appended as plain white
        // text, so codes typed by the sender stay literal.
        player.sendMessage(legacy.deserialize("&7Me -> " + (tPrefix != null ? tPrefix : "") + target.getName() + (tSuffix != null ? tSuffix : "") + ": ")
                .append(Component.text(msg, NamedTextColor.WHITE)));

        target.sendMessage(legacy.deserialize((pPrefix != null ? pPrefix : "") + player.getName() + (pSuffix != null ? pSuffix : "") + " -> &7Me: ")
                .append(Component.text(msg, NamedTextColor.WHITE)));
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1.5f);

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // An empty list means no suggestions at all for later arguments.
        return new ArrayList<>();
    }
}
