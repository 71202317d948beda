/*
 * Harness around one shared server: start wipes config, world and backups under the game folder
 * and boots a server with name:level players. run and tick drive that server, and output captures
 * everything printed meanwhile, which is how the tests read feedback and broadcasts.
 */
package net.pelveno;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

class Host {
    static final Path GAME = FabricLoader.getInstance().getGameDir();
    static MinecraftServer server;

    static void start(String... players) throws Exception {
        for (String dir : List.of("config", "world", "backups")) delete(GAME.resolve(dir));
        server = Main.start(players);
    }

    static String run(String line, int level) {
        return output(() -> server.execute(line, new class_2168(server, level)));
    }

    static String run(String line) {
        return run(line, 4);
    }

    static String tick(int count) {
        return output(() -> {
            for (int i = 0; i < count; i++) server.tick();
        });
    }

    static long count(String output, String text) {
        // Skips lines starting with "[to ", the copy a broadcast prints for each online player, so
        // each broadcast counts once.
        return output.lines().filter(l -> l.contains(text) && !l.startsWith("[to ")).count();
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> paths = Files.walk(path)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    static String output(Runnable action) {
        PrintStream console = System.out, errors = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        // Errors go into the same buffer, so error messages and stack traces appear in the
        // returned text.
        System.setErr(System.out);
        try {
            action.run();
        } finally {
            System.setOut(console);
            System.setErr(errors);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
