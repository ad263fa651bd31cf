package org.belteria.chatFormatPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server on the built plug-in, as the start command does, plays
 * lines and reads what each receiver got.
 */
class ChatFormatPlusTest {
    private static final String WELCOME = "&6Добро пожаловать на сервер! &7Правила: &e/rules&7, помощь: &e/help";

    /**
     * JUnit gives each test a new folder, so a config saved by one test never reaches another.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    // Given config lines are written to the data folder first, as a server owner would.
    private void start(String... config) throws Exception {
        if (config.length > 0) {
            new File(plugins, "ChatFormatPlus").mkdirs();
            Files.write(new File(plugins, "ChatFormatPlus/config.yml").toPath(), List.of(config));
        }
        // target/classes must already hold the compiled plug-in with plugin.yml and config.yml;
        // the constructor enables the plug-in before returning.
        server = new Server(new File("target/classes"), plugins, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    private List<String> play(String... lines) {
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void enableSavesConfigAndJoinsListenerCommandsAndVault() throws Exception {
        start();
        // With no config lines given, saveDefaultConfig copies the jar's config.yml, so both files
        // match byte for byte.
        assertEquals(Files.readString(new File("target/classes/config.yml").toPath()),
                Files.readString(new File(plugins, "ChatFormatPlus/config.yml").toPath()));
        // Only the first three lines are compared: Alice's chat line with her Vault prefix, the
        // console's spy copy, and the help header.
        assertEquals(List.of("Alice message: &7[L] &c[A] Alice&7: &fhi", "console message: &8[&dSPY&8] &7(Локал) &fAlice: &7hi",
                "Alice message: &8&m---&r &4&lПОМОЩЬ &7(1/1) &8&m---"),
                play("join Alice", "prefix Alice &c[A] ", "chat Alice hi", "cmd Alice help").subList(0, 3));
    }

    @Test
    void joinBroadcastComesAfterTenTicksToPlayersStillOnline() throws Exception {
        start();
        // Bob joins and quits before any tick, and nine ticks are one short of ten; the tenth then
        // reaches only Alice, still online.
        assertEquals(List.of(), play("join Alice", "join Bob", "quit Bob", "tick 9"));
        assertEquals(List.of("Alice message: " + WELCOME), play("tick 1"));
    }

    @Test
    void antiSpamBlocksRepeatWithinCooldownOnly() throws Exception {
        start();
        play("join Alice", "chat Alice hello there");
        // The text arrives as "  Hello There " and still repeats "hello there", so case and outer
        // spaces are not compared.
        assertEquals(List.of("Alice sound: BLOCK_NOTE_BLOCK_BASS 1.0 1.0", "Alice actionbar: &cНе повторяйте одно и то же сообщение!"),
                play("chat Alice   Hello There "));
        assertEquals(2, play("chat Alice something else").size());

        // The file now holds only these lines; every other setting falls back to the jar's config
        // through the defaults.
        start("anti-spam:", "  cooldown-seconds: 0");
        play("join Alice", "chat Alice hello there");
        assertEquals(2, play("chat Alice hello there").size());
    }

    @Test
    void antiGibberishBlocksTheConfiguredRunOfConsonants() throws Exception {
        start();
        play("join Alice");
        // Seven consonants in a row are blocked while six pass, so the shipped limit lies between
        // them.
        assertEquals(List.of("Alice sound: ENTITY_VILLAGER_NO 1.0 1.0", "Alice actionbar: &cПишите понятно!"), play("chat Alice ну бвгджзк"));
        assertEquals(2, play("chat Alice ну бвгджз").size());
    }

    @Test
    void antiAdBlocksIpsAndDomains() throws Exception {
        start();
        play("join Alice");
        List<String> blocked = List.of("Alice message: &cРеклама других ресурсов запрещена.", "Alice sound: BLOCK_NOTE_BLOCK_BASS 1.0 0.5",
                "Alice actionbar: &cРеклама запрещена!");
        // A dotted IP, an IP with spaces, a domain with a spaced dot and a domain in capitals each
        // give these three lines and no chat line.
        assertEquals(blocked, play("chat Alice заходи 10.0.0.1"));
        assertEquals(blocked, play("chat Alice заходи 10 0 0 2"));
        assertEquals(blocked, play("chat Alice заходи site . com"));
        assertEquals(blocked, play("chat Alice заходи на САЙТ.РФ"));

        // With no extensions only the IP check is left.
        start("anti-ad:", "  blocked-extensions: []");
        play("join Alice");
        assertEquals(2, play("chat Alice заходи site . com").size());
        assertEquals(blocked, play("chat Alice заходи 10.0.0.1"));
    }

    @Test
    void antiCapsLowersLongCapsMessages() throws Exception {
        start();
        play("join Alice");
        // Ten capitals out of thirteen letters are lowered, keeping the first; the three-letter
        // "ОГО" stays as typed.
        assertEquals("Alice message: &7[L] Alice: &fПривет всем тут", play("chat Alice ПРИВЕТ ВСЕМ тут").get(0));
        assertEquals("Alice message: &7[L] Alice: &fОГО", play("chat Alice ОГО").get(0));
    }

    @Test
    void antiSwearMasksWordsHoldingBlockedEntries() throws Exception {
        start();
        play("join Alice");
        // The whole token "д.у.р.а.к," with dots and comma becomes ten # signs; the warning comes
        // first and the masked text is still sent.
        assertEquals(List.of("Alice actionbar: &cНе ругайтесь!", "Alice sound: ENTITY_VILLAGER_NO 1.0 1.0",
                "Alice message: &7[L] Alice: &fты ########## ок", "console message: &8[&dSPY&8] &7(Локал) &fAlice: &7ты ########## ок"),
                play("chat Alice ты д.у.р.а.к, ок"));
    }

    @Test
    void adminPassesEveryFilter() throws Exception {
        start();
        play("join Alice", "perm Alice chatformat.admin");
        // An admin's caps and spaced domain pass untouched, and the same line sent again right
        // after is not held as spam.
        assertEquals("Alice message: &7[L] Alice: &fИДИОТ site . com", play("chat Alice ИДИОТ site . com").get(0));
        assertEquals("Alice message: &7[L] Alice: &fИДИОТ site . com", play("chat Alice ИДИОТ site . com").get(0));
    }

    @Test
    void localChatReachesRangeSpiesAndConsole() throws Exception {
        start();
        // Bob stands 10 blocks from Alice, Carl 200, Eve in another world, Spy 500 away with the
        // spy permission; the suffix keeps its leading space.
        play("join Alice", "join Bob world 10 0 0", "join Carl world 200 0 0", "join Eve nether 0 0 0", "join Spy world 500 0 0",
                "perm Spy chatformat.spy", "prefix Alice &c[A] ", "suffix Alice  &e*");
        String local = " message: &7[L] &c[A] Alice &e*&7: &f";
        String spy = " message: &8[&dSPY&8] &7(Локал) &fAlice: &7";
        // Only Alice and Bob are in range; Carl and Eve get nothing, while Spy and the console get
        // the spy copy.
        assertEquals(List.of("Alice" + local + "hi", "Bob" + local + "hi", "Spy" + spy + "hi", "console" + spy + "hi"), play("chat Alice hi"));
        // Bob steps out of range.
        assertEquals(List.of("Alice" + local + "yo", "Spy" + spy + "yo", "console" + spy + "yo"), play("move Bob world 101 0 0", "chat Alice yo"));
    }

    @Test
    void globalChatReachesEveryoneWithoutMark() throws Exception {
        start();
        play("join Alice", "join Eve nether 0 0 0");
        String line = " message: &6[G] Alice&7: &fhi all";
        assertEquals(List.of("Alice" + line, "Eve" + line, "console" + line), play("chat Alice !  hi all"));
    }

    @Test
    void mentionsHighlightAndPingOnlyReceivingViewers() throws Exception {
        start();
        play("join Alice", "join Bob world 10 0 0", "join Carl world 500 0 0");
        List<String> lines = play("chat Alice hi bob, bobby and carl");
        // Only the whole word "bob" becomes @Bob, not "bobby"; Carl is highlighted but, out of
        // range, neither pinged nor sent the line, leaving five lines.
        assertEquals(List.of("Bob sound: ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.3", "Bob actionbar: &aВас упомянули в чате!",
                "Alice message: &7[L] Alice: &fhi &a@Bob&f, bobby and &a@Carl"), lines.subList(0, 3));
        assertEquals(5, lines.size());
    }

    @Test
    void msgSendsBothSidesAndCompletesNames() throws Exception {
        start();
        play("join Alice", "join Bob", "prefix Bob &9");
        // The lowercase "bob" finds Bob; the sender's copy shows Bob's prefix, and only Bob hears
        // the chime.
        assertEquals(List.of("Alice message: &7Me -> &9Bob: &fhey you", "Bob message: Alice -> &7Me: &fhey you",
                "Bob sound: BLOCK_NOTE_BLOCK_CHIME 1.0 1.5"), play("cmd Alice msg bob hey you"));
        assertEquals(List.of("Alice message: &cИспользуйте: /msg <игрок> <текст>"), play("cmd Alice msg Bob"));
        assertEquals(List.of("Alice message: &cИгрок не найден.", "Alice message: &cИгрок не найден."),
                play("cmd Alice msg Nobody hi", "cmd Alice msg Alice hi"));
        assertEquals(List.of(), play("cmd console msg Bob hi"));
        // Names complete only in the first argument; at the second the list is empty.
        assertEquals(List.of("Alice tab: [Bob]", "Alice tab: []"), play("tab Alice msg b", "tab Alice msg Bob h"));
    }

    @Test
    void linksOpenBookForPlayersOnly() throws Exception {
        start("links:", "  discord: https://discord.gg/x", "  tg: ''");
        String book = play("join Alice", "cmd Alice links").get(0);
        assertTrue(book.startsWith("Alice book: Полезные ссылки | "), book);
        assertTrue(book.contains("&ndiscord.gg/x") && book.contains("не указано") && book.endsWith(" <https://discord.gg/x>"), book);
        assertEquals(List.of("console message: Эта команда только для игроков!"), play("cmd console links"));
    }

    @Test
    void rulesAndHelpArePaged() throws Exception {
        start();
        play("join Alice");
        List<String> first = play("cmd Alice rules");
        assertEquals(List.of("Alice message: &8&m---&r &4&lПРАВИЛА &7(1/2) &8&m---", "Alice message: &e1. &fУважайте других игроков."), first.subList(0, 2));
        assertEquals(7, first.size());
        assertEquals(first, play("cmd Alice rules abc"));
        // Page one prints seven lines and "abc" gives that same page; page 9 of 2 shows page 2,
        // four lines starting with rule 6.
        List<String> last = play("cmd Alice rules 9");
        assertEquals(List.of("Alice message: &8&m---&r &4&lПРАВИЛА &7(2/2) &8&m---", "Alice message: &e6. &fЗапрещены читы и баги."), last.subList(0, 2));
        assertEquals(4, last.size());
        assertEquals("Alice message: &8&m---&r &4&lПОМОЩЬ &7(1/1) &8&m---", play("cmd Alice help").get(0));

        // An empty list is a value, not a missing one, so the defaults are not used and help
        // reports itself unavailable.
        start("help-text: []");
        play("join Alice");
        assertEquals(List.of("Alice message: &cИнформация временно недоступна."), play("cmd Alice help"));
    }
}
