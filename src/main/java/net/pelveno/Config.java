/*
 * Holds the mod's settings as public mutable fields with defaults and stores them in
 * backups/config.properties under the loader's config directory. load starts from defaults and
 * creates the directory if needed. It then reads each key with its default as fallback or, when no
 * file exists yet, writes the defaults out. save rewrites the whole file with a comment above each
 * key. Other classes read and write the instance held in Backups.config directly.
 */
package net.pelveno;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

public class Config {
    /**
     * Resolved once when the class is initialized, from the loader's config directory.
     */
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "backups/config.properties");

    public boolean enabled = true;
    public String lang = "en";
    public int timeOffset = 0;
    public String backupMode = "BOTH";

    public List<String> backups_schedule = Arrays.asList("00:00", "12:00");
    public int intervalMinutes = 180;
    /**
     * Seconds before a backup at which alerts are sent; Scheduler compares each value for exact
     * equality with the remaining time.
     */
    public List<Integer> alert_backups = Arrays.asList(600, 300, 60, 10);
    public boolean broadcastToOpsOnly = false;

    public int maxBackupsToKeep = 50;
    public String backupFolder = "backups";
    public String backupPrefix = "world-";
    public boolean compressionGzip = true;

    public boolean skipIfNoPlayers = true;
    public int restartDelaySeconds = 5;

    public boolean saveBeforeBackup = true;

    public static Config load() {
        Config config = new Config();
        if (!FILE.getParentFile().exists()) FILE.getParentFile().mkdirs();

        if (FILE.exists()) {
            Properties prop = new Properties();
            // Read through a UTF-8 reader rather than the ISO-8859-1 used by Properties for byte
            // streams, matching save.
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(FILE), "UTF-8")) {
                prop.load(isr);
                // Boolean.parseBoolean treats anything except a case-insensitive true as false.
                config.enabled = Boolean.parseBoolean(prop.getProperty("enabled", "true"));
                config.lang = prop.getProperty("lang", "en");
                config.timeOffset = Integer.parseInt(prop.getProperty("timeOffset", "0"));
                // Upper-cased so that schedule and SCHEDULE both match Scheduler's equals checks.
                config.backupMode = prop.getProperty("backupMode", "BOTH").toUpperCase();
                // Items are split on commas but not trimmed here; Scheduler trims each before
                // parsing, so 00:00, 12:00 still works.
                config.backups_schedule = Arrays.asList(prop.getProperty("backups_schedule", "00:00,12:00").split(","));
                // This check only logs; invalid entries stay in the list, and Scheduler skips them
                // every tick through its DateTimeParseException catch.
                for (String time : config.backups_schedule) {
                    try {
                        LocalTime.parse(time.trim(), Scheduler.TIME_FORMAT);
                    } catch (Exception e) {
                        Backups.LOGGER.error("Schedule time \"" + time + "\" is not HH:mm and will never run");
                    }
                }
                config.intervalMinutes = Integer.parseInt(prop.getProperty("intervalMinutes", "180"));
                config.alert_backups = Arrays.stream(prop.getProperty("alert_backups", "600,300,60,10").split(","))
                        .map(String::trim).map(Integer::parseInt).collect(Collectors.toList());
                config.maxBackupsToKeep = Integer.parseInt(prop.getProperty("maxBackupsToKeep", "50"));
                config.backupFolder = prop.getProperty("backupFolder", "backups");
                config.backupPrefix = prop.getProperty("backupPrefix", "world-");
                config.skipIfNoPlayers = Boolean.parseBoolean(prop.getProperty("skipIfNoPlayers", "true"));
                config.restartDelaySeconds = Integer.parseInt(prop.getProperty("restartDelaySeconds", "5"));
                config.broadcastToOpsOnly = Boolean.parseBoolean(prop.getProperty("broadcastToOpsOnly", "false"));
                config.saveBeforeBackup = Boolean.parseBoolean(prop.getProperty("saveBeforeBackup", "true"));
            } catch (Exception e) {
                Backups.LOGGER.error("Config failed to load, keeping defaults");
            }
        } else {
            // On first start the defaults are written, so the file exists for editing.
            config.save();
        }
        return config;
    }

    public void save() {
        // FileOutputStream truncates, so the file holds only what is written below. PrintWriter
        // does not throw on writes, so the catch only sees failures to open the file.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(FILE), "UTF-8"))) {
            writer.println("############################################################");
            writer.println("# BACKUPS MOD - PERFECT CONFIGURATION");
            // The embedded \n plus println's line separator leaves a blank line between sections.
            writer.println("############################################################\n");

            writer.println("# Enable or disable the entire mod");
            writer.println("enabled=" + enabled);

            writer.println("\n# Localization: ru, en, de, fr, es, it");
            writer.println("lang=" + lang);

            writer.println("\n# Timezone offset in hours (e.g. if server is UTC and you are Moscow, use 3)");
            writer.println("timeOffset=" + timeOffset);

            writer.println("\n# Mode: SCHEDULE (fixed time), INTERVAL (every X min), or BOTH");
            writer.println("backupMode=" + backupMode);

            writer.println("\n# Fixed schedule (24h format HH:mm, comma separated)");
            // Joined with plain commas, which load splits back into the same list.
            writer.println("backups_schedule=" + String.join(",", backups_schedule));

            writer.println("\n# Interval in minutes (used if backupMode is INTERVAL or BOTH)");
            writer.println("intervalMinutes=" + intervalMinutes);

            writer.println("\n# Alerts in seconds before backup (comma separated)");
            writer.println("alert_backups=" + alert_backups.stream().map(Object::toString).collect(Collectors.joining(",")));

            writer.println("\n# Maximum backups to keep before deleting oldest");
            writer.println("maxBackupsToKeep=" + maxBackupsToKeep);

            writer.println("\n# Should we skip backup if no players are online?");
            writer.println("skipIfNoPlayers=" + skipIfNoPlayers);

            writer.println("\n# Should we force-save the world before backup? (Recommended: true)");
            writer.println("saveBeforeBackup=" + saveBeforeBackup);

            writer.println("\n# Delay before restart during recovery (seconds)");
            writer.println("restartDelaySeconds=" + restartDelaySeconds);

            writer.println("\n# Messaging: should only OPS see backup alerts?");
            writer.println("broadcastToOpsOnly=" + broadcastToOpsOnly);

            writer.println("\n# Storage settings");
            writer.println("backupFolder=" + backupFolder);
            writer.println("backupPrefix=" + backupPrefix);
        } catch (IOException e) {
            Backups.LOGGER.error("Config save failed!");
        }
    }
}
