// Stand-in for Paper's CommandSender: the stand-in server prints all a sender receives, the
// receiver's name first and components in & codes.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

public interface CommandSender extends Audience {
    String getName();

    default void sendMessage(String message) { Bukkit.getServer().show(getName() + " message: " + message); }

    @Override
    default void sendMessage(@NotNull Component message) { sendMessage(legacy(message)); }

    @Override
    default void sendActionBar(@NotNull Component message) { Bukkit.getServer().show(getName() + " actionbar: " + legacy(message)); }

    // A book is printed as its title and pages; each click target follows its page in <>.
    @Override
    default void openBook(@NotNull Book book) {
        StringBuilder line = new StringBuilder(getName() + " book: " + legacy(book.title()));
        for (Component page : book.pages()) line.append(" | ").append(legacy(page).replace("\n", " / ")).append(clickTargets(page));
        Bukkit.getServer().show(line.toString());
    }

    private static String legacy(Component component) { return LegacyComponentSerializer.legacyAmpersand().serialize(component); }

    private static String clickTargets(Component component) {
        String targets = component.clickEvent() == null ? "" : " <" + component.clickEvent().value() + ">";
        for (Component child : component.children()) targets += clickTargets(child);
        return targets;
    }
}
