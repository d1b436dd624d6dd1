// Stand-in for the host (Brigadier), written from the mod's calls; not shipped in the jar.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Reads one word; a word that is no value of this type throws IllegalArgumentException. */
    T parse(String word);
}
