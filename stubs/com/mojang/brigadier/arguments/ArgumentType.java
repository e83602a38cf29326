// Stand-in for Brigadier's ArgumentType: parses one argument from the start of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses from the start of input; returns the value and how many characters it took. */
    Parsed<T> parse(String input) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {
    }
}
