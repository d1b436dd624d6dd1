// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A chat or screen text. */
public interface class_2561 extends class_5348 {
    static class_2561 method_43470(String literal) { return () -> literal; }

    static class_2561 method_43473() { return () -> ""; }
}
