// Replaces brigadier's ArgumentType: turns one typed word into a value, or refuses it.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
