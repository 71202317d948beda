// Replaces brigadier's CommandContext: who runs the command and the arguments parsed so far.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    final Map<String, Object> arguments = new HashMap<>();
    private final S source;

    CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }
}
