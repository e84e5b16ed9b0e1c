/* Stand-in for Brigadier's ArgumentType: parses one word of input. */
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /**
     * Brigadier parses from a StringReader, not a single word.
     */
    T parse(String word);
}
