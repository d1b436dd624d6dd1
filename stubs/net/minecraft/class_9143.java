// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** Writes a value into a buffer; the value comes first. */
@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
