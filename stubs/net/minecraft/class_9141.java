// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
