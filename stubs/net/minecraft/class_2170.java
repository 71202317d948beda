// Stands in for Minecraft's CommandManager: the builders of command nodes run by a ServerCommandSource.
package net.minecraft;

import com.mojang.brigadier.CommandNode;
import com.mojang.brigadier.arguments.ArgumentType;

public class class_2170 {
    public static CommandNode<class_2168> method_9247(String literal) {
        return CommandNode.literal(literal);
    }

    public static <T> CommandNode<class_2168> method_9244(String name, ArgumentType<T> type) {
        return CommandNode.argument(name, type);
    }

    public static class class_5364 {
    }
}
