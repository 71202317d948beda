// Replaces brigadier's SuggestionProvider: adds an argument's candidates to the builder.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.CommandContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SuggestionProvider<S> {
    /**
     * Returns plain strings, not brigadier's Suggestions.
     */
    CompletableFuture<List<String>> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
