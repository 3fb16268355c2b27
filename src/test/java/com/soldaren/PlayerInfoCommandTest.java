package com.soldaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class PlayerInfoCommandTest {

    /**
     * JUnit gives each test a new folder, so the default config is written afresh and one test's
     * edits never reach another.
     */
    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private CraftServer server;

    @BeforeEach
    void startWithoutPlaceholderApi() throws Exception {
        // Also replaces the server that Bukkit's static calls use, so the previous test's server
        // stops answering them.
        this.server = new CraftServer(Path.of("stubs/players.yml"));
        this.server.load(this.folder, List.of(Path.of("target/classes")));
        // Set after loading, so output while enabling is not captured; autoflush puts each println
        // in the buffer at once.
        System.setOut(new PrintStream(this.out, true));
    }

    private String run(String... lines) {
        this.out.reset();
        for (String line : lines) {
            this.server.handle(line);
        }
        return this.out.toString();
    }

    // Edits the config as an admin would, and reloads it.
    private void configure(String from, String to) throws Exception {
        Path config = this.folder.resolve("PlayerInfo/config.yml");
        // replace swaps every occurrence, and a missing from leaves the file unchanged without
        // error, so a misspelt key shows up only as a later failed assertion.
        Files.writeString(config, Files.readString(config).replace(from, to));
        run("console /playerinfo reload");
    }

    @Test
    void enablingWritesTheConfigAndRegistersTheCommand() {
        assertTrue(Files.exists(this.folder.resolve("PlayerInfo/config.yml")));
        assertEquals("[console] Configuration reloaded successfully.\n", run("console /playerinfo reload"));
    }

    @Test
    void namedPlayerShowsTheirInfoOrNotFound() {
        assertTrue(run("Alice /playerinfo Bob").endsWith("13.5\n[Alice] Ping: 48\n[Alice] Game Mode: CREATIVE\n"));
        // Offline, typed in another case; last seen at noon UTC, a date in most zones.
        String dave = run("Alice /playerinfo dave");
        assertTrue(dave.contains("Last Seen: 2025-11-20 ") && dave.contains("Level: N/A\n"));
        assertEquals("[Alice] Player not found.\n", run("Alice /playerinfo Eve"));
    }

    @Test
    void noNameShowsThePlayerLookedAt() {
        assertTrue(run("Alice /playerinfo").startsWith("[Alice] Player Username: Bob\n"));
        // Bob looks at himself.
        assertEquals("[Bob] You must be looking at a player or type /playerinfo <playername>.\n", run("Bob /playerinfo"));
    }

    @Test
    void reloadRereadsTheConfigOnlyWithPermission() throws Exception {
        run("Alice /playerinfo Bob");
        configure("Player Username", "Name");
        assertTrue(run("Alice /playerinfo Bob").startsWith("[Alice] Name: Bob\n"));
        assertEquals("[Bob] You do not have permission to use this command.\n", run("Bob /playerinfo reload"));
    }

    @Test
    void refusalsCarryThePrefix() throws Exception {
        // The prefix goes between the sender tag and the message, so every refusal below carries
        // it.
        configure("prefix: \"\"", "prefix: \"[Info] \"");
        // One run covers three refusals: the console is not a player, Carol lacks the permission,
        // and two names are too many arguments.
        assertEquals("[console] [Info] Only players can use this command.\n[Carol] [Info] You do not have permission to use"
                + " this command.\n[Alice] [Info] Usage: /playerinfo [playername|reload]\n",
                run("console /playerinfo Bob", "Carol /playerinfo Bob", "Alice /playerinfo Bob Dave"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() {
        // Each completion list prints on one line, and an empty list prints as an empty line; "RE"
        // still matches reload.
        assertEquals("Alice, Bob, Carol, Dave, reload\nAlice, Bob, Carol, Dave\n\nreload\n",
                run("tab Alice /playerinfo ", "tab Bob /playerinfo ", "tab Carol /playerinfo ", "tab Alice /playerinfo RE"));
    }

    @Test
    void placeholderApiFillsItsPlaceholdersWhileEnabled() throws Exception {
        configure("%target_name%", "%player_name% seen by %rel_viewer_name%");
        assertTrue(run("Alice /playerinfo Bob").contains(": %player_name% seen by %rel_viewer_name%\n"));
        this.server = new CraftServer(Path.of("stubs/players.yml"));
        this.server.load(this.folder, List.of(Path.of("target/classes"), Path.of("stubs/target/paper-stand-in-1.0.jar")));
        assertTrue(run("Alice /playerinfo Bob").contains(": Bob seen by Alice\n"));
        assertTrue(run("Alice /playerinfo Dave").contains(": Dave seen by %rel_viewer_name%\n"));
    }
}
