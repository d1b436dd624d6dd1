// Stand-in for the host (Brigadier), written from the mod's calls; not shipped in the jar.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class FloatArgumentType implements ArgumentType<Float> {
    private FloatArgumentType() {}

    public static FloatArgumentType floatArg() { return new FloatArgumentType(); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) {
        // Digits with an optional sign and decimal point only, so NaN, Infinity or 1e3 are refused.
        if (!word.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) throw new IllegalArgumentException("Invalid float '" + word + "'");
        return Float.parseFloat(word);
    }
}
