/*
 * Screens and formats player chat on a Paper server. The lowest-priority chat handler runs checks
 * in a fixed order: repeat cooldown, then gibberish, then IP or domain advertising. It cancels the
 * message at the first hit, and otherwise rewrites it for caps and swear words. The
 * highest-priority handler then reads that rewritten message and highlights mentioned online
 * players. Unless the message starts with "!", it trims viewers to a local radius; it then pings
 * mentioned viewers and installs a per-viewer renderer. Shared state is the per-player
 * last-message map and the ad pattern built in the constructor; joins get a delayed greeting.
 */
package org.belteria.chatFormatPlus;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ChatListener implements Listener {

    private final ChatFormatPlus plugin;
    /**
     * Config strings use '&' colour codes, so every configured text passes through this
     * serializer.
     */
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    /**
     * Stays null when the config lists no extensions, and the ad check then tests only the IP
     * pattern.
     */
    private Pattern adPattern;
    // Four number groups separated by dots, spaces or asterisks (obfuscated IP addresses)
    private final Pattern ipPattern = Pattern.compile("(\\d{1,3}[\\s\\.*]{1,3}){3}\\d{1,3}");

    /**
     * Holds the latest accepted message for each player UUID. AsyncChatEvent handlers may run off
     * the main thread, so the map is concurrent.
     */
    private final Map<UUID, LastMessageInfo> lastMessages = new ConcurrentHashMap<>();

    public ChatListener(ChatFormatPlus plugin) {
        this.plugin = plugin;
        // The pattern is built only here, so edits to the extension list take effect only for a
        // new listener instance.
        updateAdPattern();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Disabled unless the config turns it on.
        if (plugin.getConfig().getBoolean("join-broadcast.enabled", false)) {
            String announceMessage = plugin.getConfig().getString("join-broadcast.message");
            if (announceMessage != null && !announceMessage.isEmpty()) {
                // The delay is 10 ticks. The player may leave in between, so the task checks
                // isOnline first.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (event.getPlayer().isOnline()) {
                        event.getPlayer().sendMessage(legacy.deserialize(announceMessage));
                    }
                }, 10L);
            }
        }
    }

    // Matches a letter/digit followed by a separator and one of the blocked domain extensions
    private void updateAdPattern() {
        List<String> extensions = plugin.getConfig().getStringList("anti-ad.blocked-extensions");
        // Returning early leaves adPattern null.
        if (extensions == null || extensions.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Example: extensions [com, ru] build (?iu)[a-z0-9а-я][- ._]+(\Qcom\E|\Qru\E)(\b|\s|$),
        // which matches "site . com" and "x-ru". Quoting keeps dots inside entries literal.
        sb.append("(?iu)[a-z0-9а-я][- ._]+(");
        for (int i = 0; i < extensions.size(); i++) {
            sb.append(Pattern.quote(extensions.get(i)));
            if (i < extensions.size() - 1) sb.append("|");
        }
        // The extension must be followed by a word boundary, whitespace or end of text. With
        // "com", "x.company" does not match, because "com" is followed directly by "p".
        sb.append(")(\\b|\\s|$)");
        adPattern = Pattern.compile(sb.toString());
    }

    /**
     * LOWEST runs before onChatRender. Since that handler ignores cancelled events, anything
     * cancelled here is never rendered.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChatSecurityCheck(AsyncChatEvent event) {
        Player sender = event.getPlayer();
        // Holders of chatformat.admin skip every check, including the caps and swear rewrites.
        if (sender.hasPermission("chatformat.admin")) return;

        // Checks read originalMessage, the text as the player sent it, so changes by other
        // handlers cannot hide content from the filters.
        String originalText = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
        String cleanedText = originalText.trim();
        UUID playerUUID = sender.getUniqueId();

        if (plugin.getConfig().getBoolean("anti-spam.enabled", true)) {
            LastMessageInfo last = lastMessages.get(playerUUID);
            // Only a repeat counts: the trimmed text must equal the last one, ignoring case. With
            // the default 4 s cooldown, "Hi" at 0 ms followed by "hi " at 3000 ms is cancelled.
            if (last != null && last.getMessage().equalsIgnoreCase(cleanedText)) {
                long cooldownMs = plugin.getConfig().getInt("anti-spam.cooldown-seconds", 4) * 1000L;
                if (System.currentTimeMillis() - last.getTimestamp() < cooldownMs) {
                    event.setCancelled(true);
                    sender.playSound(sender.getLocation(), Sound.valueOf(plugin.getConfig().getString("anti-spam.sound")), 1f, 1f);
                    sender.sendActionBar(legacy.deserialize(plugin.getConfig().getString("anti-spam.actionbar-message")));
                    return;
                }
            }
            // Blocked repeats never reach this put, so the cooldown window counts from the last
            // accepted message. It is stored before the gibberish and ad checks, so a
            // later-cancelled message still counts as the last one.
            lastMessages.put(playerUUID, new LastMessageInfo(cleanedText, System.currentTimeMillis()));
        }

        if (plugin.getConfig().getBoolean("anti-gibberish.enabled", true) && isGibberish(cleanedText)) {
            event.setCancelled(true);
            sender.playSound(sender.getLocation(), Sound.valueOf(plugin.getConfig().getString("anti-gibberish.sound")), 1f, 1f);
            sender.sendActionBar(legacy.deserialize(plugin.getConfig().getString("anti-gibberish.actionbar-message")));
            return;
        }

        // Both patterns scan the untrimmed original. For example, "1 . 2 . 3 . 4" hits ipPattern
        // because each " . " is three separator characters.
        boolean isAd = ipPattern.matcher(originalText).find() || (adPattern != null && adPattern.matcher(originalText).find());
        if (isAd) {
            event.setCancelled(true);
            sender.sendMessage(legacy.deserialize(plugin.getConfig().getString("anti-ad.message")));
            sender.playSound(sender.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
            // This action-bar text is fixed here rather than read from config like the other
            // checks.
            sender.sendActionBar(legacy.deserialize("&cРеклама запрещена!"));
            return;
        }

        if (plugin.getConfig().getBoolean("anti-caps.enabled", true)) {
            // The replacement is a plain text component, so any styling on the sent message is
            // dropped once anti-caps is on.
            originalText = handleAntiCaps(originalText);
            event.message(Component.text(originalText));
        }

        // With no default given, this filter stays off unless configured.
        if (plugin.getConfig().getBoolean("anti-swear.enabled")) {
            // The swear filter sees the caps-adjusted text, and its result replaces the message
            // again.
            String censored = filterHard(originalText);
            if (!censored.equals(originalText)) {
                event.message(Component.text(censored));
                sender.sendActionBar(legacy.deserialize(plugin.getConfig().getString("anti-swear.actionbar-message")));
                sender.playSound(sender.getLocation(), Sound.valueOf(plugin.getConfig().getString("anti-swear.sound")), 1f, 1f);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChatRender(AsyncChatEvent event) {
        Player sender = event.getPlayer();
        String content = PlainTextComponentSerializer.plainText().serialize(event.message());

        // A leading "!" makes the message global; the marker is removed and the rest trimmed.
        boolean isGlobal = content.startsWith("!");
        String msgContent = isGlobal ? content.substring(1).trim() : content;

        Set<Player> targetsToPing = new HashSet<>();
        String mentionHighlightFormat = plugin.getConfig().getString("mention.self-highlight", "&a@%name%&r");
        Component messageComponent = Component.text(msgContent);

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            String playerName = onlinePlayer.getName();
            // Compiles one case-insensitive, word-bounded pattern per online player. The quoted
            // name matches literally, so "hey steve!" mentions Steve.
            Pattern mentionPattern = Pattern.compile("(?i)\\b" + Pattern.quote(playerName) + "\\b");
            Matcher matcher = mentionPattern.matcher(msgContent);

            if (matcher.find()) {
                targetsToPing.add(onlinePlayer);
                // Each replacement applies to the component built so far, so several different
                // names can be highlighted in one message.
                messageComponent = messageComponent.replaceText(TextReplacementConfig.builder()
                        .match(mentionPattern)
                        .replacement(legacy.deserialize(mentionHighlightFormat.replace("%name%", playerName)))
                        .build());
            }
        }

        // Final copy so the renderer lambda can capture it.
        final Component finalMessage = messageComponent;

        if (!isGlobal) {
            double radius = plugin.getConfig().getDouble("local-chat-radius");
            // Drops local-chat viewers in another world or farther than the radius. The console,
            // the sender and chatformat.spy holders always stay.
            event.viewers().removeIf(viewer -> {
                if (viewer instanceof ConsoleCommandSender) return false;
                if (viewer instanceof Player viewerPlayer) {
                    if (viewerPlayer.equals(sender)) return false;
                    if (viewerPlayer.hasPermission("chatformat.spy")) return false;
                    return !viewerPlayer.getWorld().equals(sender.getWorld()) || viewerPlayer.getLocation().distance(sender.getLocation()) > radius;
                }
                return false;
            });
        }

        // Only mentioned players still among the viewers are pinged, so an out-of-range local
        // mention pings no one unless that player has the spy permission.
        for (Player pinged : targetsToPing) {
            if (event.viewers().contains(pinged)) {
                String soundName = plugin.getConfig().getString("mention.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
                pinged.playSound(pinged.getLocation(), Sound.valueOf(soundName), 1f, 1.3f);

                String abMsg = plugin.getConfig().getString("mention.actionbar", "&aВас упомянули в чате!");
                pinged.sendActionBar(legacy.deserialize(abMsg));
            }
        }

        // Prefix and suffix are looked up once per message here, not once per viewer inside the
        // renderer.
        String prefix = ChatFormatPlus.getVaultChat().getPlayerPrefix(sender);
        String suffix = ChatFormatPlus.getVaultChat().getPlayerSuffix(sender);

        // The renderer is called per viewer, so each viewer can get a different line.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            if (!isGlobal) {
                // Console and out-of-range viewers (kept by the spy permission) see the spy format
                boolean isSpy = false;
                if (viewer instanceof ConsoleCommandSender) {
                    isSpy = true;
                } else if (viewer instanceof Player p) {
                    if (!p.equals(sender)) {
                        // Repeats the range test from the viewer filter. Out-of-range players
                        // without spy were already removed, so only spy holders and the console
                        // end up here.
                        double radius = plugin.getConfig().getDouble("local-chat-radius");
                        if (!p.getWorld().equals(sender.getWorld()) || p.getLocation().distance(sender.getLocation()) > radius) {
                            isSpy = true;
                        }
                    }
                }

                if (isSpy) {
                    // Only %player% is filled here; formatLine fills %message%.
                    String spyLine = plugin.getConfig().getString("spy.format", "&8[&dSPY&8] &7(Локал) &f%player%: &7%message%")
                            .replace("%player%", sender.getName());
                    return formatLine(spyLine, finalMessage);
                }
            }

            // Global and local messages each use their own configured format, with missing prefix
            // or suffix replaced by empty text.
            String format = isGlobal ? plugin.getConfig().getString("formats.global") : plugin.getConfig().getString("formats.local");
            String line = format.replace("%prefix%", (prefix != null ? prefix : ""))
                    .replace("%player%", sender.getName())
                    .replace("%suffix%", (suffix != null ? suffix : ""));
            return formatLine(line, finalMessage);
        });
    }

    /**
     * Legacy codes in the format are parsed first, and %message% is then swapped for the message
     * component. Because that component is plain text, '&' codes typed by players stay literal.
     */
    private Component formatLine(String line, Component message) {
        return legacy.deserialize(line).replaceText(TextReplacementConfig.builder()
                .matchLiteral("%message%")
                .replacement(message)
                .build());
    }

    private String handleAntiCaps(String message) {
        int minLength = plugin.getConfig().getInt("anti-caps.min-length", 5);
        // Messages shorter than min-length are never changed.
        if (message.length() < minLength) return message;
        int upperCount = 0;
        int letterCount = 0;
        for (char c : message.toCharArray()) {
            if (Character.isLetter(c)) {
                letterCount++;
                if (Character.isUpperCase(c)) upperCount++;
            }
        }
        if (letterCount == 0) return message;
        // Integer division rounds down. "HELLO world" has 5 of 10 letters upper-case, which is 50
        // %; at the default trigger that becomes "Hello world".
        int percentage = (upperCount * 100) / letterCount;
        if (percentage >= plugin.getConfig().getInt("anti-caps.trigger-percentage", 50)) {
            String lower = message.toLowerCase();
            // Lowercases everything and then capitalises only the first character, so names and
            // acronyms lose their case too.
            return lower.substring(0, 1).toUpperCase() + lower.substring(1);
        }
        return message;
    }

    private String filterHard(String original) {
        List<String> badWords = plugin.getConfig().getStringList("anti-swear.blocked-words");
        String replaceChar = plugin.getConfig().getString("anti-swear.replace-char", "#");
        // Splits on single spaces. Runs of spaces yield empty words, which match nothing and keep
        // the spacing when rejoined.
        String[] words = original.split(" ");
        boolean changed = false;
        for (int i = 0; i < words.length; i++) {
            // Letters, digits and other characters are lowered and stripped before matching. With
            // blocked word "bad", "B-a-d!" becomes "bad" and is replaced by "######", one mark per
            // original character.
            String cleanWord = words[i].toLowerCase().replaceAll("[^a-zа-я0-9]", "");
            for (String badWord : badWords) {
                if (cleanWord.contains(badWord.toLowerCase())) {
                    words[i] = replaceChar.repeat(words[i].length());
                    changed = true;
                    break;
                }
            }
        }
        // Returns the same string when nothing matched, which lets the caller's equals check skip
        // the notice.
        return changed ? String.join(" ", words) : original;
    }

    private boolean isGibberish(String text) {
        int maxConsonants = plugin.getConfig().getInt("anti-gibberish.max-consecutive-consonants", 7);
        String[] words = text.split("\\s+");
        // Latin and Cyrillic consonants; 'y', 'ъ' and 'ь' count as consonants.
        String consonants = "bcdfghjklmnpqrstvwxyzбвгджзйклмнпрстфхцчшщъь";
        for (String word : words) {
            // A word shorter than the limit cannot hold that many consonants in a row, so it is
            // skipped.
            if (word.length() < maxConsonants) continue;
            int consecutive = 0;
            for (char c : word.toLowerCase().toCharArray()) {
                if (consonants.indexOf(c) != -1) {
                    consecutive++;
                    // With the default 7, "qwrtzxcv" returns true at its seventh consonant; any
                    // vowel or other character resets the run.
                    if (consecutive >= maxConsonants) return true;
                } else consecutive = 0;
            }
        }
        return false;
    }

    /**
     * Immutable text-and-time pair stored per player for the repeat check.
     */
    private static class LastMessageInfo {
        private final String message;
        private final long timestamp;

        public LastMessageInfo(String message, long timestamp) { this.message = message; this.timestamp = timestamp; }
        public String getMessage() { return message; }
        public long getTimestamp() { return timestamp; }
    }
}
