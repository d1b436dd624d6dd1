// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A text that can be read as a string; the string keeps the § formatting codes. */
public interface class_5348 {
    String string();
}
