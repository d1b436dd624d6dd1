// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import org.lwjgl.opengl.GL30;

public final class class_286 {
    private class_286() {}

    /** Forgets the vertex buffer in use: unbinds the vertex array. */
    public static void method_43436() { GL30.glBindVertexArray(0); }
}
