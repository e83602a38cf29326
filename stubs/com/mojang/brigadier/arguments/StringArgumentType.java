// Stand-in for Brigadier's StringArgumentType.string(): one unquoted word of [0-9A-Za-z_-.+], or
// a quoted string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType string() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String input) throws CommandSyntaxException {
        // Only double quotes and no backslash escapes in this stub; Brigadier's quoted strings
        // also accept single quotes and escapes.
        if (input.startsWith("\"")) {
            int end = input.indexOf('"', 1);
            if (end < 0) throw new CommandSyntaxException("Unclosed quoted string");
            return new Parsed<>(input.substring(1, end), end + 1);
        }
        int end = 0;
        while (end < input.length() && isUnquoted(input.charAt(end))) end++;
        if (end == 0) throw new CommandSyntaxException("Expected string");
        return new Parsed<>(input.substring(0, end), end);
    }

    private static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
