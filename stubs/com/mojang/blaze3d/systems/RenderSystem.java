// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * Calls GL at once; Minecraft routes these through cached GlStateManager state and a
     * render-thread check.
     */
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
    public static void depthMask(boolean write) { GL11.glDepthMask(write); }
    public static void viewport(int x, int y, int w, int h) { GL11.glViewport(x, y, w, h); }

    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
        GL11.glBlendFunc(src.value, dst.value);
    }
}
