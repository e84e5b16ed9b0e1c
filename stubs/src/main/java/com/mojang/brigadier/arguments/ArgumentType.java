package com.mojang.brigadier.arguments;

/** Stand-in for Brigadier's ArgumentType: parses one word of input. */
public interface ArgumentType<T> {
    T parse(String word);
}
