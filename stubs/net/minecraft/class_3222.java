// Stands in for Minecraft's ServerPlayerEntity: a player online, with a permission level; messages to it print on the console.
package net.minecraft;

public class class_3222 {
    private final String name;
    private final int level;

    public class_3222(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public boolean method_64475(int level) {
        return this.level >= level;
    }

    public void method_64398(class_2561 message) {
        System.out.println("[to " + name + "] " + message);
    }
}
