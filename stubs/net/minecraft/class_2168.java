// Stands in for Minecraft's ServerCommandSource: the console at a permission level, whose feedback prints on the console.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int level;

    public class_2168(MinecraftServer server, int level) {
        this.server = server;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_45068(class_2561 message) {
        System.out.println(message);
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
