/*
 * Builds the /backups command tree, gated by a requires check of method_9259(4). The bare root and
 * the bare config node print help text. create runs Archive.create on the calling thread and
 * reports the result. recover announces the delay and runs Archive.recover on a new thread after
 * it. Each config subcommand passes its parsed argument to update, which writes the shared
 * Backups.config, saves it and confirms to the sender.
 */
package net.pelveno;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.util.Arrays;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

public class Command {
    /**
     * Lists .tar.gz files in backupFolder, resolved against the process working directory; a
     * missing or unreadable folder yields no suggestions.
     */
    private static final SuggestionProvider<class_2168> FILE_SUGG = (ctx, b) -> {
        File dir = new File(Backups.config.backupFolder);
        File[] files = dir.listFiles((d, n) -> n.endsWith(".tar.gz"));
        if (files == null) return b.buildFuture();
        return class_2172.method_9264(Arrays.stream(files).map(File::getName), b);
    };

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("backups")
                .requires(s -> s.method_9259(4))
                .executes(c -> {
                    c.getSource().method_45068(class_2561.method_43470(Localization.get("cmd_usage")));
                    c.getSource().method_45068(class_2561.method_43470("§7/backups create §8- §f" + Localization.get("desc_create")));
                    c.getSource().method_45068(class_2561.method_43470("§7/backups recover §8- §f" + Localization.get("desc_recover")));
                    c.getSource().method_45068(class_2561.method_43470("§7/backups config §8- §f" + Localization.get("desc_config")));
                    return 1;
                })
                .then(class_2170.method_9247("create").executes(c -> {
                    c.getSource().method_45068(class_2561.method_43470(Localization.get("backup_start")));
                    // Runs synchronously, so the command returns only after the archive is written
                    // or has failed and been deleted.
                    String res = Archive.create(c.getSource().method_9211());
                    // Chooses backup_success formatted with the file name, or backup_fail when
                    // create returned null.
                    c.getSource().method_45068(class_2561.method_43470(res != null
                            ? String.format(Localization.get("backup_success"), res)
                            : Localization.get("backup_fail")));
                    return 1;
                }))
                .then(class_2170.method_9247("recover")
                        .executes(c -> {
                            c.getSource().method_45068(class_2561.method_43470(Localization.get("cmd_specify_file")));
                            c.getSource().method_45068(class_2561.method_43470("§8Example: §7/backups recover world-28.12-14_00.tar.gz"));
                            // Returns 0 because no recovery was started without a file argument.
                            return 0;
                        })
                        .then(class_2170.method_9244("file", StringArgumentType.string()).suggests(FILE_SUGG).executes(c -> {
                            String name = StringArgumentType.getString(c, "file");
                            int delay = Backups.config.restartDelaySeconds;
                            // The delay comes from restartDelaySeconds; the default of 5 becomes a
                            // 5000 ms sleep below.
                            c.getSource().method_9211().method_3760().method_43514(class_2561.method_43470(String.format(Localization.get("recovery_start"), delay)), false);
                            // Sleeping on a separate thread keeps the command from blocking during
                            // the delay; recover then runs on this thread, stops the server and
                            // exits the process.
                            new Thread(() -> {
                                try {
                                    Thread.sleep(delay * 1000L);
                                    Archive.recover(c.getSource().method_9211(), name);
                                } catch (Exception ignored) {
                                }
                            }).start();
                            return 1;
                        })))
                .then(class_2170.method_9247("config")
                        .executes(c -> {
                            c.getSource().method_45068(class_2561.method_43470(Localization.get("cmd_config_keys")));
                            c.getSource().method_45068(class_2561.method_43470("§b- enabled §8(true/false)"));
                            c.getSource().method_45068(class_2561.method_43470("§b- lang §8(ru, en, de...)"));
                            c.getSource().method_45068(class_2561.method_43470("§b- offset §8(-12 to 12)"));
                            c.getSource().method_45068(class_2561.method_43470("§b- maxBackups §8(1-999)"));
                            c.getSource().method_45068(class_2561.method_43470("§b- interval §8(minutes)"));
                            c.getSource().method_45068(class_2561.method_43470("§b- skipNoPlayers §8(true/false)"));
                            return 1;
                        })
                        .then(class_2170.method_9247("enabled").then(class_2170.method_9244("v", BoolArgumentType.bool()).executes(ctx -> update(ctx.getSource(), "enabled", BoolArgumentType.getBool(ctx, "v")))))
                        .then(class_2170.method_9247("lang").then(class_2170.method_9244("v", StringArgumentType.string()).executes(ctx -> update(ctx.getSource(), "lang", StringArgumentType.getString(ctx, "v")))))
                        .then(class_2170.method_9247("offset").then(class_2170.method_9244("v", IntegerArgumentType.integer(-12, 12)).executes(ctx -> update(ctx.getSource(), "offset", IntegerArgumentType.getInteger(ctx, "v")))))
                        .then(class_2170.method_9247("maxBackups").then(class_2170.method_9244("v", IntegerArgumentType.integer(1, 999)).executes(ctx -> update(ctx.getSource(), "max", IntegerArgumentType.getInteger(ctx, "v")))))
                        .then(class_2170.method_9247("interval").then(class_2170.method_9244("v", IntegerArgumentType.integer(1)).executes(ctx -> update(ctx.getSource(), "interval", IntegerArgumentType.getInteger(ctx, "v")))))
                        .then(class_2170.method_9247("skipNoPlayers").then(class_2170.method_9244("v", BoolArgumentType.bool()).executes(ctx -> update(ctx.getSource(), "skip", BoolArgumentType.getBool(ctx, "v"))))))
        );
    }

    /**
     * Keys are short names chosen by the routes above: max sets maxBackupsToKeep, skip sets
     * skipIfNoPlayers, offset sets timeOffset. Ranges are enforced by the argument types, e.g.
     * maxBackups accepts only 1 to 999, so the casts are not rechecked here. An unmatched key
     * changes nothing but still saves and reports.
     */
    private static int update(class_2168 source, String key, Object value) {
        if (key.equals("enabled")) Backups.config.enabled = (Boolean) value;
        if (key.equals("lang")) {
            Backups.config.lang = (String) value;
            // Localization.load runs after the new lang is stored and before the confirmation
            // below is built.
            Localization.load();
        }
        if (key.equals("offset")) Backups.config.timeOffset = (Integer) value;
        if (key.equals("max")) Backups.config.maxBackupsToKeep = (Integer) value;
        if (key.equals("interval")) Backups.config.intervalMinutes = (Integer) value;
        if (key.equals("skip")) Backups.config.skipIfNoPlayers = (Boolean) value;

        // Every update rewrites the whole properties file from the in-memory values.
        Backups.config.save();
        // Reports the short key, e.g. max rather than maxBackups.
        source.method_45068(class_2561.method_43470(String.format(Localization.get("config_updated"), key, value.toString())));
        return 1;
    }
}
