/*
 * Checks recovery end to end in separate server processes run inside game/recover. One run creates
 * an archive; the world is then damaged and a second run recovers it; a third run tries a
 * truncated archive. Each run gets one command on standard input and must exit with status 0
 * within 60 seconds.
 */
package net.pelveno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RecoverTest {
    static final Path GAME = Host.GAME.resolve("recover");
    static final Path WORLD = GAME.resolve("world");

    @Test
    void recoverRestoresArchiveAndEndsServer() throws Exception {
        Host.delete(GAME);
        Files.createDirectories(GAME.resolve("config/backups"));
        // No restart delay, and an archive prefix replacing the default one, which the check on
        // the archive name confirms.
        Files.writeString(GAME.resolve("config/backups/config.properties"), "restartDelaySeconds=0\nbackupPrefix=edited-\n");
        Files.createDirectories(WORLD);
        Files.writeString(WORLD.resolve("region.mca"), "blocks");
        assertEquals(0, serve("backups create"));
        // The folder holds only the archive just created, so the first listed name is that
        // archive.
        String archive = GAME.resolve("backups").toFile().list()[0];
        assertTrue(archive.startsWith("edited-"));
        String saved = Files.readString(WORLD.resolve("level.dat"));
        Files.writeString(WORLD.resolve("region.mca"), "griefed");
        Files.writeString(WORLD.resolve("level.dat"), "999");
        // After the backup, two files change and one appears; recover must undo all three, which
        // includes deleting new.mca.
        Files.writeString(WORLD.resolve("new.mca"), "new");
        assertEquals(0, serve("backups recover " + archive));
        assertEquals("blocks", Files.readString(WORLD.resolve("region.mca")));
        assertEquals(saved, Files.readString(WORLD.resolve("level.dat")));
        assertFalse(Files.exists(WORLD.resolve("new.mca")));
        assertTrue(Files.readString(GAME.resolve("console.log")).contains("EMERGENCY RECOVERY"));
        byte[] bytes = Files.readAllBytes(GAME.resolve("backups").resolve(archive));
        // The copy keeps only the first half of the archive's bytes. Recovering from it must still
        // exit with 0 and leave the restored region.mca as it was.
        Files.write(GAME.resolve("backups/cut.tar.gz"), Arrays.copyOf(bytes, bytes.length / 2));
        assertEquals(0, serve("backups recover cut.tar.gz"));
        assertEquals("blocks", Files.readString(WORLD.resolve("region.mca")));
    }

    static int serve(String line) throws Exception {
        // Runs the same java binary with this classpath in the recover folder, which the stub
        // loader takes as the game folder. Output and errors go to console.log, which is rewritten
        // on each call.
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", "Steve:4")
                .directory(GAME.toFile()).redirectErrorStream(true).redirectOutput(GAME.resolve("console.log").toFile()).start();
        try (OutputStream in = server.getOutputStream()) {
            in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        return server.exitValue();
    }
}
