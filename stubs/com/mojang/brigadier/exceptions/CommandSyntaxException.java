// Stand-in for the host (Brigadier), written from the mod's calls; not shipped in the jar.
package com.mojang.brigadier.exceptions;

/** A line that does not parse; the message points at where it went wrong. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
    }
}
