/*
 * Exercises automatic backups on a shared server with Steve at level 2 and Alex at level 1,
 * setting Backups.config fields directly and ticking the server by hand. Before each test, the
 * mode resets to a one-minute interval with warnings 10 and 5 seconds ahead and no offset. Tests
 * count "archived to" and "will start in" lines with Host.count.
 */
package net.pelveno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SchedulerTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start("Steve:2", "Alex:1");
    }

    @BeforeEach
    void everyMinute() {
        Backups.config.backupMode = "INTERVAL";
        Backups.config.intervalMinutes = 1;
        Backups.config.alert_backups = List.of(10, 5);
        Backups.config.timeOffset = 0;
    }

    /**
     * Ticks one at a time until a backup is archived, giving up after 1201 ticks, so the caller
     * starts right after a backup.
     */
    static void untilBackup() {
        for (int i = 0; i <= 1200 && !Host.tick(1).contains("archived to"); i++) ;
    }

    @Test
    void scheduledMinuteBacksUpOnceAndEachWarningComesOnce() throws Exception {
        // Waits into the next minute when fewer than 6 seconds are left, so the roughly 2.4
        // seconds of ticking stay inside one minute.
        if (LocalTime.now().getSecond() > 54) Thread.sleep(6000);
        LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalTime minute = now.truncatedTo(ChronoUnit.MINUTES);
        // At 14:20:30 the minute is 14:20 and alert is 29. The warning for the 14:21 entry falls
        // due at 14:20:31, inside the ticking. The 14:20 entry is the current minute and backs up
        // once.
        int alert = (int) now.until(minute.plusMinutes(1), ChronoUnit.SECONDS) - 1;
        Backups.config.backupMode = "SCHEDULE";
        Backups.config.backups_schedule = List.of(minute.toString(), minute.plusMinutes(1).toString());
        Backups.config.alert_backups = List.of(alert);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            out.append(Host.tick(1));
            Thread.sleep(20);
        }
        // 120 ticks pass within the matched minute and second, so a single line of each means they
        // do not fire again on every tick.
        assertEquals(1, Host.count(out.toString(), "archived to"));
        assertEquals(1, Host.count(out.toString(), "will start in " + alert + "s."));
    }

    @Test
    void sameScheduledTimeBacksUpAndWarnsAgainNextDay() throws Exception {
        while (LocalTime.now().getSecond() > 50 || LocalTime.now().getNano() > 500_000_000) Thread.sleep(10);
        // The wait above keeps the four ticks and the command inside one second and one minute.
        // Offsets -12 and +12 give the same time of day, now plus 12 hours, but a day apart. The
        // entries, set 12 hours ahead, match under both, so each offset must bring its own backup
        // and warning.
        LocalTime now = LocalTime.now().plusHours(12).truncatedTo(ChronoUnit.SECONDS);
        LocalTime minute = now.truncatedTo(ChronoUnit.MINUTES);
        Backups.config.backupMode = "SCHEDULE";
        Backups.config.backups_schedule = List.of(minute.toString(), minute.plusMinutes(1).toString());
        // Equals the seconds left before the second entry, so its warning is due at once.
        Backups.config.alert_backups = List.of((int) now.until(minute.plusMinutes(1), ChronoUnit.SECONDS));
        Backups.config.timeOffset = -12;
        String out = Host.tick(2) + Host.run("backups config offset 12") + Host.tick(2);
        assertEquals(2, Host.count(out, "archived to"));
        assertEquals(2, Host.count(out, "will start in"));
    }

    @Test
    void malformedScheduleTimeIsReportedAtLoad() throws Exception {
        // 7:30 lacks the two-digit hour HH:mm needs and must be reported, while 12:00 must pass
        // silently.
        Files.writeString(Host.GAME.resolve("config/backups/config.properties"), "backups_schedule=12:00,7:30\n");
        String out = Host.output(Config::load);
        assertTrue(out.contains("\"7:30\" is not HH:mm"));
        assertFalse(out.contains("\"12:00\""));
    }

    @Test
    void everyIntervalBacksUpOnceAfterItsWarnings() {
        untilBackup();
        String out = Host.tick(1200);
        assertEquals(1, Host.count(out, "will start in 10s."));
        assertEquals(1, Host.count(out, "will start in 5s."));
        assertEquals(1, Host.count(out, "archived to"));
        assertTrue(out.indexOf("will start in 5s.") < out.indexOf("archived to"));
    }

    @Test
    void noPlayersOnlineSkips() {
        List<class_3222> players = Host.server.method_3760().method_14571();
        List<class_3222> online = new ArrayList<>(players);
        // Empties the live list the server counts players from; the players are put back
        // afterwards so later tests still have Steve and Alex.
        players.clear();
        String out = Host.tick(1300);
        players.addAll(online);
        assertFalse(out.contains("archived to"));
    }

    @Test
    void opsOnlyWarningsReachLevelTwoAndUp() {
        untilBackup();
        Backups.config.broadcastToOpsOnly = true;
        String out = Host.tick(1100);
        Backups.config.broadcastToOpsOnly = false;
        // With ops only, the warning reaches Steve at level 2 but not Alex at level 1. The player
        // stub prints a "[to name]" line for each recipient.
        assertTrue(out.contains("[to Steve] §8[§9Backups§8] §7ATTENTION"));
        assertFalse(out.contains("[to Alex]"));
    }
}
