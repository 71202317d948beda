/*
 * Drives the backups command tree on the shared server that Host starts once with Steve at level
 * 4, and checks console feedback plus the files left in config, world and backups. Every test sees
 * the same server, config and folders, so tests that switch language, edit en.json or delete the
 * world put them back in finally blocks. The ordering annotation runs the default-config check
 * before the tests that have no order, several of which set config values.
 */
package net.pelveno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2168;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest {
    static final Path CONFIG = Host.GAME.resolve("config/backups/config.properties");
    static final Path WORLD = Host.GAME.resolve("world");
    static final Path BACKUPS = Host.GAME.resolve("backups");

    @BeforeAll
    static void start() throws Exception {
        Host.start("Steve:4");
    }

    @Test
    @Order(1)
    void startWritesDefaultConfigAndFifteenLanguages() throws Exception {
        String config = Files.readString(CONFIG);
        assertTrue(config.contains("enabled=true") && config.contains("maxBackupsToKeep=50") && config.contains("backupFolder=backups"));
        try (Stream<Path> files = Files.list(Host.GAME.resolve("config/backups/localization"))) {
            assertEquals(15, files.filter(f -> f.toString().endsWith(".json")).count());
        }
    }

    @Test
    void backupsPrintsUsage() {
        String out = Host.run("backups");
        assertTrue(out.contains("System Commands: /backups <create|recover|config>"));
        assertTrue(out.contains("/backups create") && out.contains("/backups recover") && out.contains("/backups config"));
    }

    @Test
    void createArchivesWorldWithStateSavedJustBefore() throws Exception {
        Files.writeString(WORLD.resolve("region.mca"), "blocks");
        // With level.dat gone, the last assertion can only pass if create saved the server state
        // before packing the folder, since that save is what writes level.dat in this harness.
        Files.deleteIfExists(WORLD.resolve("level.dat"));
        Matcher name = Pattern.compile("archived to: (\\S+)").matcher(Host.run("backups create"));
        assertTrue(name.find());
        // Archive names are world- followed by four two-digit fields joined by '.', '-' and '_',
        // then .tar.gz.
        assertTrue(name.group(1).matches("world-\\d\\d\\.\\d\\d-\\d\\d_\\d\\d\\.tar\\.gz"));
        Map<String, String> entries = new HashMap<>();
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(BACKUPS.resolve(name.group(1)))))) {
            // Entry names are paths relative to the world folder, so region.mca must sit at the
            // top of the archive.
            for (TarArchiveEntry e; (e = tar.getNextEntry()) != null; ) entries.put(e.getName(), new String(tar.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("blocks", entries.get("region.mca"));
        assertEquals(Files.readString(WORLD.resolve("level.dat")), entries.get("level.dat"));
    }

    @Test
    void recoverWithoutFileAsksForOne() {
        assertTrue(Host.run("backups recover").contains("File not specified"));
    }

    @Test
    void recoverSuggestsArchivesStartingWithTyped() throws Exception {
        Files.createDirectories(BACKUPS);
        Files.writeString(BACKUPS.resolve("world-a.tar.gz"), "");
        Files.writeString(BACKUPS.resolve("other.tar.gz"), "");
        // Completions for the partial word w: only archives in backups whose names start with it
        // are offered, so other.tar.gz is left out.
        List<String> suggested = Host.server.dispatcher.getCompletionSuggestions("backups recover w", new class_2168(Host.server, 4)).join();
        assertTrue(suggested.contains("world-a.tar.gz"));
        assertFalse(suggested.contains("other.tar.gz"));
    }

    @Test
    void configListsKeysAndSavesValue() throws Exception {
        assertTrue(Host.run("backups config").contains("- skipNoPlayers"));
        // The key typed as interval is stored as intervalMinutes, so the typed and saved names
        // differ.
        assertTrue(Host.run("backups config interval 30").contains("Parameter interval has been successfully set to 30"));
        assertTrue(Files.readString(CONFIG).contains("intervalMinutes=30"));
    }

    @Test
    void langDeTurnsMessagesGerman() {
        Host.run("backups config lang de");
        String out = Host.run("backups");
        // Switches back before asserting, so a failure cannot leave German messages for the tests
        // that follow.
        Host.run("backups config lang en");
        assertTrue(out.contains("Systembefehle"));
    }

    @Test
    void editedLanguageIsKeptAndUnknownFallsBackToEnglish() throws Exception {
        Path en = Host.GAME.resolve("config/backups/localization/en.json");
        String original = Files.readString(en);
        try {
            Host.run("backups config lang de");
            // An unknown code such as xx must give English rather than keep the German chosen just
            // before.
            Host.run("backups config lang xx");
            assertTrue(Host.run("backups").contains("System Commands"));
            Files.writeString(en, original.replace("System Commands", "Edited Commands"));
            // Choosing en again after editing en.json must show the edit, so the file on disk is
            // read again and its change kept.
            Host.run("backups config lang en");
            assertTrue(Host.run("backups").contains("Edited Commands"));
        } finally {
            Files.writeString(en, original);
            Host.run("backups config lang en");
        }
    }

    @Test
    void createKeepsOnlyNewestArchives() throws Exception {
        Host.delete(BACKUPS);
        Files.createDirectories(BACKUPS);
        for (String old : List.of("world-old1.tar.gz", "world-old2.tar.gz")) Files.writeString(BACKUPS.resolve(old), "");
        // old1 is two hours old and old2 one hour; with maxBackups 2, the new archive and old2
        // must remain while old1, the oldest, goes.
        BACKUPS.resolve("world-old1.tar.gz").toFile().setLastModified(System.currentTimeMillis() - 7200_000);
        BACKUPS.resolve("world-old2.tar.gz").toFile().setLastModified(System.currentTimeMillis() - 3600_000);
        Host.run("backups config maxBackups 2");
        Host.run("backups create");
        Set<String> kept = Set.of(BACKUPS.toFile().list());
        assertEquals(2, kept.size());
        assertTrue(kept.contains("world-old2.tar.gz"));
    }

    @Test
    void createWithoutWorldFails() throws Exception {
        Host.delete(WORLD);
        try {
            assertTrue(Host.run("backups create").contains("CRITICAL ERROR"));
        } finally {
            Files.createDirectories(WORLD);
        }
    }

    @Test
    void sourceBelowLevelFourIsRefused() {
        // Level 2 is below the level 4 the other tests use; the reply must mention permission and
        // the backup must not start.
        String out = Host.run("backups create", 2);
        assertTrue(out.contains("permission"));
        assertFalse(out.contains("initiated"));
    }

    @Test
    void outOfRangeValuesAreRefusedAndConfigUnchanged() throws Exception {
        String before = Files.readString(CONFIG);
        // The refusals carry the integer argument's range messages: offset allows at most 12 and
        // maxBackups at least 1. The unchanged file shows that neither value was saved.
        assertTrue(Host.run("backups config offset 13").contains("must not be more than 12"));
        assertTrue(Host.run("backups config maxBackups 0").contains("must not be less than 1"));
        assertEquals(before, Files.readString(CONFIG));
    }

    @Test
    void recoverOfMissingArchiveLeavesWorld() throws Exception {
        // With no restart delay, a recover that went ahead would stop the server within the
        // half-second sleep. A running server and an unchanged region.mca show that a missing
        // archive is refused first.
        Backups.config.restartDelaySeconds = 0;
        Files.writeString(WORLD.resolve("region.mca"), "blocks");
        Host.run("backups recover missing.tar.gz");
        Thread.sleep(500);
        assertTrue(Host.server.running);
        assertEquals("blocks", Files.readString(WORLD.resolve("region.mca")));
    }
}
