package com.mojang.brigadier.arguments;

/** Stand-in for Brigadier's ArgumentType: parses an argument from the rest of the line. */
public interface ArgumentType<T> {
    /**
     * Takes a plain String; Brigadier's parse takes a StringReader.
     */
    T parse(String rest);
}
