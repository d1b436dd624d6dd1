// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A chat or screen text; its string keeps the § formatting codes. */
public record class_2561(String string) {
    public static class_2561 method_43470(String literal) { return new class_2561(literal); }

    public static class_2561 method_43473() { return new class_2561(""); }
}
