// Stand-in for the host (Brigadier), written from the mod's calls; not shipped in the jar.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of literal and argument nodes. A typed line is split into words; at each level the
 * literals are tried before the arguments.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns a new empty node that is not joined to the tree, whereas Brigadier returns the built
     * node it merged into its root.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return new LiteralCommandNode<>();
    }

    /** Runs a typed line (without the leading slash) against the tree. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> level = roots;
        int at = 0;
        for (String word : input.split(" ", -1)) {
            node = step(level, word, args, input, at);
            level = node.getChildren();
            at += word.length() + 1;
        }
        if (node == null || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The suggestions for the last, partly typed word of a line. */
    @SuppressWarnings("unchecked")
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> level = roots;
        int at = 0;
        for (int i = 0; i < words.length - 1; i++) {
            level = step(level, words[i], args, input, at).getChildren();
            at += words[i].length() + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        for (ArgumentBuilder<S, ?> node : level) {
            if (node instanceof LiteralArgumentBuilder<?> lit) {
                // The prefix match is case-sensitive here; Brigadier compares the lower-cased
                // literal and input.
                if (lit.getLiteral().startsWith(builder.getRemaining())) builder.suggest(lit.getLiteral());
            } else if (((RequiredArgumentBuilder<S, ?>) node).getSuggestionsProvider() != null) {
                ((RequiredArgumentBuilder<S, ?>) node).getSuggestionsProvider()
                        .getSuggestions(new CommandContext<>(source, args), builder);
            }
        }
        // The future a provider returns is dropped, and only what it added to the builder counts;
        // Brigadier yields Suggestions rather than strings.
        return builder.buildFuture().join();
    }

    private ArgumentBuilder<S, ?> step(List<ArgumentBuilder<S, ?>> level, String word, Map<String, Object> args,
                                       String input, int at) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> node : level)
            if (node instanceof LiteralArgumentBuilder<?> lit && lit.getLiteral().equals(word)) return node;
        String why = level.isEmpty() ? "Incorrect argument for command" : "Unknown or incomplete command";
        for (ArgumentBuilder<S, ?> node : level) {
            if (!(node instanceof RequiredArgumentBuilder<?, ?> arg)) continue;
            try {
                args.put(arg.getName(), arg.getType().parse(word));
                return node;
            } catch (IllegalArgumentException e) {
                why = e.getMessage();
            }
        }
        throw new CommandSyntaxException(why, input, at);
    }
}
