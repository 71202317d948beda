/*
 * Creates and restores gzip-compressed tar archives of the server world. create removes older
 * archives from the configured folder and can save the world first. It then has pack walk the
 * world directory and stream each regular file into a new timestamped archive. On failure it
 * deletes the partial archive and returns null. recover stops the server, unpacks a chosen archive
 * into a temporary sibling directory, deletes the current world tree and moves the unpacked copy
 * into its place, then ends the process.
 */
package net.pelveno;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class Archive {
    /**
     * Day.month-hour_minute stamp, e.g. 28.12-14_00. Two backups in the same minute get the same
     * name, and the second overwrites the first.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM-HH_mm");

    public static String create(MinecraftServer server) {
        Path worldPath = server.method_27050(class_5218.field_24188).toAbsolutePath();
        File backupDir = new File(FabricLoader.getInstance().getGameDir().toFile(), Backups.config.backupFolder);
        if (!backupDir.exists()) backupDir.mkdirs();

        // Runs before the new archive exists. With a limit of 50 and 50 archives present, one is
        // removed, so the new archive brings the count back to 50.
        cleanup(backupDir); // Чистим старое лимитом

        // With the default prefix this gives e.g. world-28.12-14_00.tar.gz. The stamp uses the
        // unadjusted local clock; timeOffset is not applied here.
        String name = Backups.config.backupPrefix + LocalDateTime.now().format(FORMAT) + ".tar.gz";
        File target = new File(backupDir, name);

        try {
            if (Backups.config.saveBeforeBackup) {
                server.method_39218(true, true, true);
            }
            
            pack(worldPath, target);
            server.method_3760().method_43514(class_2561.method_43470(String.format(Localization.get("backup_success"), name)), false);
            return name;
        } catch (Exception e) {
            Backups.LOGGER.error("Backup " + name + " failed", e);
            // Removes the truncated archive so it is neither offered for recovery nor counted by
            // cleanup.
            target.delete();
            return null;
        }
    }

    private static void cleanup(File dir) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".tar.gz"));
        // A null listing is skipped. The number removed is files.length - max + 1: with 52
        // archives and a limit of 50, the 3 oldest by modification time are deleted.
        if (files != null && files.length >= Backups.config.maxBackupsToKeep) {
            // Удаляем самые старые файлы по дате модификации
            Stream.of(files)
                  .sorted(Comparator.comparingLong(File::lastModified))
                  .limit(files.length - Backups.config.maxBackupsToKeep + 1)
                  .forEach(File::delete);
        }
    }

    public static void recover(MinecraftServer server, String fileName) {
        File gameDir = FabricLoader.getInstance().getGameDir().toFile();
        File backupFile = new File(new File(gameDir, Backups.config.backupFolder), fileName);
        Path worldPath = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();

        // A missing file returns before the server is touched, so nothing is stopped.
        if (!backupFile.exists()) return;
        server.method_3747(true);
        // Fixed three-second pause after the stop call; an interrupt only shortens it.
        try { Thread.sleep(3000); } catch (InterruptedException ignored) {}

        try {
            // The temp directory is created next to the world directory, so the final move stays
            // within the same parent.
            Path restored = Files.createTempDirectory(worldPath.getParent(), "restore");
            try (InputStream fileIn = new FileInputStream(backupFile);
                 GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(new BufferedInputStream(fileIn));
                 TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {
                TarArchiveEntry entry;
                while ((entry = tarIn.getNextTarEntry()) != null) {
                    Path dest = restored.resolve(entry.getName()).normalize();
                    // Entries whose normalized path would land outside the temp directory, such as
                    // ../../x, are skipped rather than written.
                    if (!dest.startsWith(restored)) continue;
                    File target = dest.toFile();
                    if (entry.isDirectory()) target.mkdirs();
                    else {
                        target.getParentFile().mkdirs();
                        // Copies only the current entry, because tarIn reports end of stream at
                        // each entry boundary.
                        Files.copy(tarIn, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (Files.exists(worldPath)) {
                try (Stream<Path> paths = Files.walk(worldPath)) {
                    // Reverse order deletes children before their parent directories, because
                    // File.delete fails on a non-empty directory.
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            // Runs only after extraction has finished and the old tree is deleted; Files.move
            // without options fails if worldPath still exists.
            Files.move(restored, worldPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process exits whether or not the restore succeeded.
            System.exit(0);
        }
    }

    private static void pack(Path source, File output) throws IOException {
        try (OutputStream fileOut = new FileOutputStream(output);
             GzipCompressorOutputStream gzipOut = new GzipCompressorOutputStream(new BufferedOutputStream(fileOut));
             TarArchiveOutputStream tarOut = new TarArchiveOutputStream(gzipOut)) {
            // POSIX mode stores names longer than 100 characters in PAX headers instead of
            // throwing.
            tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX); // POSIX-режим для длинных имен
            try (Stream<Path> paths = Files.walk(source)) {
                // Only regular files become entries, so empty directories are not recorded;
                // recover recreates parent directories from the file paths.
                paths.filter(p -> !Files.isDirectory(p)).forEach(path -> {
                    try {
                        // Entry names are relative to the world root and use forward slashes, so
                        // region\r.0.0.mca on Windows becomes region/r.0.0.mca.
                        String entryName = source.relativize(path).toString().replace("\\", "/");
                        TarArchiveEntry entry = new TarArchiveEntry(path.toFile(), entryName);
                        tarOut.putArchiveEntry(entry);
                        Files.copy(path, tarOut);
                        tarOut.closeArchiveEntry();
                    } catch (IOException e) {
                        // Wrapped because the forEach lambda cannot throw a checked exception; it
                        // propagates out of pack to create's catch.
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
    }
}
