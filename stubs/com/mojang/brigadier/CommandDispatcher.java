// Replaces Mojang's brigadier: parses a typed line along the registered command tree, runs it, and suggests the next word.
package com.mojang.brigadier;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    /**
     * Quoted words take no backslash escapes and may lack the closing quote, unlike brigadier,
     * which reads escapes and rejects an unclosed quote.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"?|(\\S+)");
    private final CommandNode<S> root = CommandNode.literal("");

    public void register(CommandNode<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        for (String token : tokens(input)) node = node.child(token, context);
        if (node.command == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.command.run(context);
    }

    /**
     * Takes the raw line and yields plain strings, unlike brigadier, which takes a parse result
     * and yields a Suggestions object.
     */
    public CompletableFuture<List<String>> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        List<String> tokens = tokens(input);
        if (input.isEmpty() || Character.isWhitespace(input.charAt(input.length() - 1))) tokens.add("");
        CommandNode<S> node = root;
        try {
            for (String token : tokens.subList(0, tokens.size() - 1)) node = node.child(token, context);
        } catch (CommandSyntaxException e) {
            return CompletableFuture.completedFuture(List.of());
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(tokens.get(tokens.size() - 1));
        for (CommandNode<S> child : node.children) {
            if (child.requirement.test(source)) child.suggest(context, builder);
        }
        return builder.buildFuture();
    }

    private static List<String> tokens(String input) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(input);
        while (m.find()) tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
        return tokens;
    }
}
