// Replaces brigadier's command nodes and their builders: a literal word or a typed argument, with its requirement, command and children.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    final String name;
    final ArgumentType<?> type;
    final List<CommandNode<S>> children = new ArrayList<>();
    Predicate<S> requirement = s -> true;
    Command<S> command;
    SuggestionProvider<S> suggestions;

    private CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public static <S> CommandNode<S> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static <S> CommandNode<S> argument(String name, ArgumentType<?> type) {
        return new CommandNode<>(name, type);
    }

    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> suggests(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        children.add(child);
        return this;
    }

    CommandNode<S> child(String token, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown command: " + token);
        for (CommandNode<S> child : children) {
            // The first matching child in registration order wins, whereas brigadier prefers a
            // matching literal over any argument.
            if (child.type == null && !child.name.equals(token)) continue;
            try {
                if (child.type != null) context.arguments.put(child.name, child.type.parse(token));
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            // A failed requirement throws a permission error here, while brigadier skips such a
            // child, so the input reads as unknown.
            if (!child.requirement.test(context.getSource())) throw new CommandSyntaxException("You do not have permission to use: " + child.name);
            return child;
        }
        throw error;
    }

    void suggest(CommandContext<S> context, SuggestionsBuilder builder) {
        if (type == null && name.startsWith(builder.getRemaining())) builder.suggest(name);
        if (suggestions != null) suggestions.getSuggestions(context, builder);
    }
}
