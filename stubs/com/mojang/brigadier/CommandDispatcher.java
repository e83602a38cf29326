// Stand-in for Brigadier's CommandDispatcher: a command tree that parses input word by word,
// literals first, then arguments, and runs the command of the node the input ends on.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input.strip();
        while (!rest.isEmpty()) {
            CommandNode<S> next = null;
            int used = 0;
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            for (CommandNode<S> child : node.getChildren().values()) {
                if (child.getType() == null && child.getName().equals(word)) {
                    next = child;
                    used = word.length();
                    break;
                }
            }
            if (next == null) {
                // Takes the first argument child that parses and never backtracks, unlike
                // Brigadier, which parses every matching branch and keeps the best one.
                for (CommandNode<S> child : node.getChildren().values()) {
                    if (child.getType() == null) continue;
                    try {
                        ArgumentType.Parsed<?> parsed = child.getType().parse(rest);
                        if (parsed.length() < rest.length() && rest.charAt(parsed.length()) != ' ') continue;
                        arguments.put(child.getName(), parsed.value());
                        next = child;
                        used = parsed.length();
                        break;
                    } catch (CommandSyntaxException ignored) {
                    }
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            rest = rest.substring(used).strip();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        // No requirement or redirect is checked in this stub, unlike Brigadier, whose nodes can be
        // limited by requires and redirected to other nodes.
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
