// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** tickDelta: how far the frame lies between the last tick and the next one. */
public record TickCounter(float tickDelta) {
    public float method_60637(boolean ignoreFreeze) { return tickDelta; }
}
