/*
 * One executor class serves several commands, told apart by the type string given at construction.
 * Type "links" opens a one-page written book with clickable Discord and Telegram links from
 * config. Any other type sends the string list at "<type>-text" five lines per page, with a header
 * showing page and page count. The config object is captured once and read on every call.
 */
package org.belteria.chatFormatPlus;

import java.util.List;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TextCommand implements CommandExecutor {
    private final FileConfiguration cfg;
    private final String type;
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    public TextCommand(FileConfiguration config, String type) {
        this.cfg = config;
        this.type = type;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Эта команда только для игроков!");
            return true;
        }

        // Only the exact string "links" opens the book; every other type goes to paged text.
        if (this.type.equals("links")) {
            openLinksBook(player);
        } else {
            sendChatMessage(player, args);
        }
        return true;
    }

    private void openLinksBook(Player player) {
        Component content = Component.text("    НАШИ ССЫЛКИ\n\n", NamedTextColor.DARK_RED, TextDecoration.BOLD);

        content = content.append(Component.text("• Discord:\n", NamedTextColor.BLACK))
                .append(createLinkComponent(cfg.getString("links.discord")))
                .append(Component.text("\n\n"));

        content = content.append(Component.text("• Telegram:\n", NamedTextColor.BLACK))
                .append(createLinkComponent(cfg.getString("links.tg")))
                .append(Component.text("\n"));

        // Title, author and a single page holding the whole content.
        Book book = Book.book(
                Component.text("Полезные ссылки"),
                Component.text("Server"),
                content
        );

        player.openBook(book);
    }

    private Component createLinkComponent(String url) {
        // A missing or empty config value shows a grey placeholder instead of a dead link.
        if (url == null || url.isEmpty()) {
            return Component.text("не указано", NamedTextColor.GRAY, TextDecoration.ITALIC);
        }

        // Strips only the scheme for display; the click still opens the full URL.
        String displayUrl = url.replace("https://", "").replace("http://", "");

        return Component.text(displayUrl, NamedTextColor.BLUE, TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(Component.text("Нажми, чтобы перейти в браузер", NamedTextColor.GREEN));
    }

    private void sendChatMessage(Player player, String[] args) {
        // For example, type "help" reads the list at "help-text".
        String path = this.type + "-text";
        List<String> lines = cfg.getStringList(path);

        // Guarding against an empty list also ensures totalPages is at least 1 below.
        if (lines.isEmpty()) {
            player.sendMessage(legacy.deserialize("&cИнформация временно недоступна."));
            return;
        }

        int page = 1;
        if (args.length > 0) {
            try {
                // Numbers below 1 become page 1, and text that is not a number falls back to page
                // 1.
                page = Math.max(1, Integer.parseInt(args[0]));
            } catch (NumberFormatException e) {
                page = 1;
            }
        }

        int linesPerPage = 5;
        // Rounds up, so 12 lines give 3 pages; a request for page 7 is clamped to 3.
        int totalPages = (int) Math.ceil((double) lines.size() / linesPerPage);
        if (page > totalPages) page = totalPages;

        // Type "help", in any case, gets the help title; every other type gets the rules title.
        String title = this.type.equalsIgnoreCase("help") ? "&4&lПОМОЩЬ" : "&4&lПРАВИЛА";
        player.sendMessage(legacy.deserialize("&8&m---&r " + title + " &7(" + page + "/" + totalPages + ") &8&m---"));

        // Page 3 of 12 lines gives start 10 and end min(15, 12) = 12, so the last page shows two
        // lines.
        int start = (page - 1) * linesPerPage;
        int end = Math.min(start + linesPerPage, lines.size());
        for (int i = start; i < end; i++) {
            player.sendMessage(legacy.deserialize(lines.get(i)));
        }

        player.sendMessage(legacy.deserialize("&8&m----------------------------"));
    }
}
