// Replaces brigadier's Command: what a node runs when a typed line ends on it.
package com.mojang.brigadier;

/**
 * No SINGLE_SUCCESS constant, unlike brigadier.
 */
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
