/*
 * Entry point run once at mod start. It loads the configuration into the shared static field
 * before loading localization, registers the /backups command tree, and hooks Scheduler.tick to
 * run at the end of every server tick.
 */
package net.pelveno;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Backups implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("backups");
    public static Config config;

    @Override
    public void onInitialize() {
        config = Config.load();
        Localization.load();
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> Command.register(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(Scheduler::tick);
    }
}
