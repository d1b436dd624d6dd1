// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The tick counter. */
public interface class_9779 {
    /** tickDelta: how far the frame lies between the last tick and the next one. */
    float method_60637(boolean ignoreFreeze);
}
