// Stands in for Minecraft's server: its world folder and state, players, command dispatcher and ticks.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    public volatile boolean running = true;
    private final Thread thread = Thread.currentThread();
    private final Path world = FabricLoader.getInstance().getGameDir().resolve("world");
    private final class_3324 playerManager;
    private long ticks;

    public MinecraftServer(List<class_3222> players) throws IOException {
        playerManager = new class_3324(players);
        Files.createDirectories(world);
        Path level = world.resolve("level.dat");
        if (Files.exists(level)) ticks = Long.parseLong(Files.readString(level).trim());
    }

    public void tick() {
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void execute(String line, class_2168 source) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_45068(class_2561.method_43470(e.getMessage()));
        }
    }

    /**
     * Returns the world folder whatever path is asked for, unlike Minecraft, which resolves each
     * save path inside it.
     */
    public Path method_27050(class_5218 path) {
        return world;
    }

    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) {
        try {
            // Saving only writes the tick count to level.dat as text, whereas Minecraft saves its
            // worlds and players.
            Files.writeString(world.resolve("level.dat"), ticks + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void method_3747(boolean waitForShutdown) {
        running = false;
        if (waitForShutdown && Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    public int method_3788() {
        return playerManager.method_14571().size();
    }
}
