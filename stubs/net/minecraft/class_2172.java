// Stands in for Minecraft's CommandSource: suggests those candidates that start with what was typed.
package net.minecraft;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    static CompletableFuture<List<String>> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        candidates.filter(c -> c.startsWith(builder.getRemaining())).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
