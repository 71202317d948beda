// Replaces brigadier's BoolArgumentType: true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;
import com.mojang.brigadier.CommandSyntaxException;

public final class BoolArgumentType {
    public static ArgumentType<Boolean> bool() {
        return token -> {
            if (!token.equals("true") && !token.equals("false")) throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + token + "'");
            return token.equals("true");
        };
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }
}
