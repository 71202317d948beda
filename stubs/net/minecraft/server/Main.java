// Stands in for the Minecraft server with Fabric Loader: loads the mods, fires their events, ticks and runs console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args);
        class_2168 console = new class_2168(server, 4);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
            while (in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started; type a command, \"stop\", or a partly typed command and a tab for suggestions");
        while (server.running) {
            for (String line; server.running && (line = lines.poll()) != null; ) {
                if (line.equals("stop")) server.method_3747(false);
                else if (line.endsWith("\t")) System.out.println(server.dispatcher.getCompletionSuggestions(line.substring(0, line.length() - 1), console).join());
                else server.execute(line, console);
            }
            server.tick();
            Thread.sleep(50);
        }
    }

    public static MinecraftServer start(String... players) throws Exception {
        List<class_3222> online = new ArrayList<>();
        for (String player : players) online.add(new class_3222(player.split(":")[0], Integer.parseInt(player.split(":")[1])));
        MinecraftServer server = new MinecraftServer(online);
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Only plain string entries under main are loaded, while Fabric Loader also
                // accepts object entries with a value and, on a server, runs the server
                // entrypoints.
                for (JsonElement entrypoint : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        // Null stands in for the registry access and environment that Fabric passes to this
        // callback.
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, null, null);
        return server;
    }
}
