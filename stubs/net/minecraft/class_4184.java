// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The camera. */
public record class_4184(class_243 pos) {
    public class_243 method_19326() { return pos; }
}
