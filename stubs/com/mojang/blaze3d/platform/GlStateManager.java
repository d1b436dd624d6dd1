// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Texture binds go through a cache of the active unit and of the texture bound on each unit: a
 * bind of the id already cached is skipped, so raw GL binds leave the cache stale.
 */
public final class GlStateManager {
    private GlStateManager() {}

    private static int activeUnit = 0;
    private static final int[] BOUND = new int[32];

    public static void _activeTexture(int texture) {
        if (texture - GL13.GL_TEXTURE0 == activeUnit) return;
        activeUnit = texture - GL13.GL_TEXTURE0;
        GL13.glActiveTexture(texture);
    }

    public static void _bindTexture(int texture) {
        if (BOUND[activeUnit] == texture) return;
        BOUND[activeUnit] = texture;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    /** Blend source factors. */
    public enum class_4535 {
        SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int value;

        class_4535(int value) { this.value = value; }
    }

    /** Blend destination factors. */
    public enum class_4534 {
        ONE(GL11.GL_ONE);

        public final int value;

        class_4534(int value) { this.value = value; }
    }
}
