// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The game window. */
public record class_1041(long handle, int width, int height) {
    /** Framebuffer height in pixels. */
    public int method_4506() { return height; }
}
