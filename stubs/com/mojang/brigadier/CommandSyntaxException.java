// Replaces brigadier's CommandSyntaxException: a typed line refused, with the reason.
package com.mojang.brigadier;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's takes an exception type and a message instead.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
