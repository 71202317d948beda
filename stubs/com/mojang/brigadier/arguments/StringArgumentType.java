// Replaces brigadier's StringArgumentType: one word, or a quoted phrase.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

public final class StringArgumentType {
    public static ArgumentType<String> string() {
        return token -> token;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
