// Stand-in for Paper's AsyncChatEvent.
package io.papermc.paper.event.player;

import java.util.Set;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Paper's event, which extends PlayerEvent and has a HandlerList, this one is a plain class
 * with neither.
 */
public class AsyncChatEvent implements Cancellable {
    private final Player player;
    private final Set<Audience> viewers;
    private final Component originalMessage;
    private Component message;
    // Used when no listener sets one: "NAME: message".
    private ChatRenderer renderer = (source, sourceDisplayName, message, viewer) -> sourceDisplayName.append(Component.text(": ")).append(message);
    private boolean cancelled;

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        this.player = player;
        this.viewers = viewers;
        this.originalMessage = message;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Set<Audience> viewers() { return viewers; }
    public Component originalMessage() { return originalMessage; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
