/*
 * Decides on each server tick whether to announce or run a backup, keeping state in static fields.
 * Those fields are the minute of the last scheduled backup, the time of the last alert and a tick
 * counter reset by every backup. Schedule mode compares the offset wall-clock minute with each
 * HH:mm entry. Interval mode compares the counter with intervalMinutes converted at 20 ticks per
 * second. Both modes call Archive.create through runBackup on the tick thread.
 */
package net.pelveno;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public class Scheduler {
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private static LocalDateTime lastBackupTime = null;
    private static LocalDateTime lastAlertTime = null;
    private static long ticksSinceLastBackup = 0;

    public static void tick(MinecraftServer server) {
        if (!Backups.config.enabled) return;
        // Returning here also pauses the tick counter, so with skipIfNoPlayers set, interval time
        // only accumulates while players are online.
        if (Backups.config.skipIfNoPlayers && server.method_3788() == 0) return;

        LocalDateTime dateTime = LocalDateTime.now().plusHours(Backups.config.timeOffset).truncatedTo(ChronoUnit.SECONDS);
        LocalTime now = dateTime.toLocalTime();
        ticksSinceLastBackup++;

        if (Backups.config.backupMode.equals("SCHEDULE") || Backups.config.backupMode.equals("BOTH")) {
            for (String timeStr : Backups.config.backups_schedule) {
                try {
                    LocalTime sched = LocalTime.parse(timeStr.trim(), TIME_FORMAT);
                    if (now.truncatedTo(ChronoUnit.MINUTES).equals(sched)) {
                        // A matching minute lasts about 1200 ticks; storing that minute limits a
                        // schedule entry to one backup per minute.
                        if (lastBackupTime == null || !lastBackupTime.equals(dateTime.truncatedTo(ChronoUnit.MINUTES))) {
                            lastBackupTime = dateTime.truncatedTo(ChronoUnit.MINUTES);
                            runBackup(server);
                            return;
                        }
                    }
                    checkAlerts(server, dateTime, sched);
                } catch (DateTimeParseException ignored) {
                } catch (Exception e) {
                    Backups.LOGGER.error("Scheduled backup at " + timeStr + " failed", e);
                }
            }
        }

        if (Backups.config.backupMode.equals("INTERVAL") || Backups.config.backupMode.equals("BOTH")) {
            // The default of 180 minutes is 180 * 60 * 20 = 216000 ticks.
            long intervalTicks = (long) Backups.config.intervalMinutes * 60 * 20;
            if (ticksSinceLastBackup >= intervalTicks) {
                runBackup(server);
            }

            for (int alertSec : Backups.config.alert_backups) {
                // Exact equality fires each alert on a single tick; for 216000 ticks and a
                // 600-second alert, that is tick 204000.
                if (ticksSinceLastBackup == intervalTicks - (alertSec * 20)) {
                    broadcast(server, alertSec);
                }
            }
        }
    }

    private static void checkAlerts(MinecraftServer server, LocalDateTime now, LocalTime sched) {
        long secUntil = now.toLocalTime().until(sched, ChronoUnit.SECONDS);
        // Times earlier in the day wrap to tomorrow: from 23:59:50 to 00:00 gives -86390 + 86400 =
        // 10 seconds.
        if (secUntil < 0) secUntil += 86400;
        for (int alertSec : Backups.config.alert_backups) {
            // lastAlertTime prevents repeats within the same second, because about 20 ticks share
            // one truncated timestamp.
            if (secUntil == alertSec && !now.equals(lastAlertTime)) {
                lastAlertTime = now;
                broadcast(server, alertSec);
            }
        }
    }

    private static void broadcast(MinecraftServer server, int sec) {
        // Minutes are rounded down, so 90 seconds is shown as 1m.
        String t = sec >= 60 ? (sec / 60) + "m" : sec + "s";
        class_2561 msg = class_2561.method_43470(String.format(Localization.get("alert_time"), t));
        if (Backups.config.broadcastToOpsOnly) {
            server.method_3760().method_14571().stream().filter(p -> p.method_64475(2)).forEach(p -> p.method_64398(msg));
        } else {
            server.method_3760().method_43514(msg, false);
        }
    }

    private static void runBackup(MinecraftServer server) {
        Archive.create(server);
        ticksSinceLastBackup = 0;
    }
}
