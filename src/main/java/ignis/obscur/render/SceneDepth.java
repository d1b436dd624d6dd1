package ignis.obscur.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.class_286;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Captures the currently bound scene depth into a sampleable texture.
 * <p>
 * The capture is done with a fullscreen pass that samples the current
 * framebuffer's depth attachment as a texture and writes it into our own
 * {@code GL_R32F} color texture, then restores the scene framebuffer, viewport
 * and render state.
 */
public final class SceneDepth {

    private int tex = 0;
    private int fbo = 0;
    private int w = 0, h = 0;
    private ShaderProgram shader;
    private final int[] viewportBuf = new int[4];

    /** Cached source framebuffer -> its depth texture id. Refreshed only when the
     *  bound FBO changes, so the attachment is not queried every frame. */
    private int lastSrcFbo = -1;
    private int lastDepthTex = 0;

    public int texId() { return tex; }
    public int width() { return w; }
    public int height() { return h; }

    /**
     * Snapshot the currently bound scene depth via a fullscreen pass.
     * Returns false on failure.
     */
    public boolean capture() {
        // The source FBO and viewport are read before anything is rebound, because both are
        // restored at the end.
        int srcFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewportBuf);
        int vw = viewportBuf[2], vh = viewportBuf[3];
        // An empty viewport captures nothing, and the previous texture and size are kept.
        if (vw <= 0 || vh <= 0) return false;

        // Depth texture of the bound framebuffer: cached per FBO. When the FBO has
        // no depth texture attachment, fall back to the main render target's depth.
        int depthTex;
        // A cached zero is never reused, so an FBO without a depth texture is queried again every
        // call.
        if (srcFbo == lastSrcFbo && lastDepthTex != 0) {
            depthTex = lastDepthTex;
        } else {
            depthTex = findDepthTexture(srcFbo);
            if (depthTex == 0) depthTex = class_310.method_1551().method_1522().method_30278();
            lastSrcFbo = srcFbo;
            lastDepthTex = depthTex;
        }
        if (depthTex == 0) return false;

        // A failed shader load is retried on the next capture.
        if (shader == null) {
            shader = ShaderProgram.load("assets/votiveobscur/shaders/fullscreen.vsh",
                    "assets/votiveobscur/shaders/depth_copy.fsh", "in_vertex");
            if (shader == null) return false;
        }
        // On resize this clears the attachment cache. depthTex was already resolved, so this frame
        // uses it and the next frame queries again.
        ensureResources(vw, vh);

        // depth_copy: render the SOURCE depth into our R32F texture.
        boolean depthWasOn = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blendWasOn = GL11.glIsEnabled(GL11.GL_BLEND);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        RenderSystem.viewport(0, 0, vw, vh);
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
        shader.use();
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTex);
        // This parameter stays set on the source depth texture after the pass.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE); // force raw depth, not compare-ref
        shader.setInt("u_depth", 0);
        FullscreenQuad.draw();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL20.glUseProgram(0);

        // Restore the source framebuffer, viewport, and render state.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, srcFbo);
        RenderSystem.viewport(viewportBuf[0], viewportBuf[1], viewportBuf[2], viewportBuf[3]);
        class_286.method_43436();
        // Raw GL calls above bypassed GlStateManager's texture cache; rebinding
        // through it brings the cache back in line with the real state.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(1);
        GlStateManager._bindTexture(0);
        // Depth test and blend are enabled again only where they were before capture.
        if (depthWasOn) RenderSystem.enableDepthTest();
        if (blendWasOn) RenderSystem.enableBlend();

        w = vw; h = vh;
        return true;
    }

    /** Name of {@code srcFbo}'s depth (or depth-stencil) texture attachment, or 0
     *  when it is a renderbuffer / unattached. */
    private static int findDepthTexture(int srcFbo) {
        // Framebuffer 0 is the default one, which has no texture attachments.
        if (srcFbo == 0) return 0;
        // The read binding is saved and restored so this query leaves it unchanged.
        int prevReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, srcFbo);
        int found = 0;
        // Plain depth is checked before depth-stencil, and the first texture found wins.
        int[] attachments = { GL30.GL_DEPTH_ATTACHMENT, GL30.GL_DEPTH_STENCIL_ATTACHMENT };
        for (int att : attachments) {
            try {
                int type = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER, att,
                        GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
                if (type == GL11.GL_TEXTURE) {
                    found = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER, att,
                            GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
                    if (found != 0) break;
                }
            } catch (Throwable ignored) { /* unsupported attachment query -> keep looking */ }
        }
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFbo);
        return found;
    }

    private void ensureResources(int width, int height) {
        // Reallocates only on first use or when the capture size changes.
        if (tex != 0 && w == width && h == height) return;
        lastSrcFbo = -1; lastDepthTex = 0; // resolution change -> drop the cached attachment
        if (tex != 0) { GL11.glDeleteTextures(tex); GL30.glDeleteFramebuffers(fbo); }
        tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        // One 32-bit float per texel, left undefined until the copy pass writes it. Nearest
        // filtering keeps depth values from being blended across texels.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, width, height, 0, GL11.GL_RED, GL11.GL_FLOAT, (FloatBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        fbo = GL30.glGenFramebuffers();
        // Leaves draw framebuffer 0 bound. capture() rebinds its own FBO immediately afterwards.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, tex, 0);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        w = width; h = height;
    }

    /** Pre-load the depth-copy shader so the first capture does not have to.
     *  R32F FBO/texture allocation still waits for a real capture. */
    public void warm() {
        if (shader == null)
            shader = ShaderProgram.load("assets/votiveobscur/shaders/fullscreen.vsh",
                    "assets/votiveobscur/shaders/depth_copy.fsh", "in_vertex");
    }

    /**
     * Also clears the attachment cache, so a later capture reallocates everything and queries
     * again.
     */
    public void destroy() {
        if (tex != 0) { GL11.glDeleteTextures(tex); tex = 0; }
        if (fbo != 0) { GL30.glDeleteFramebuffers(fbo); fbo = 0; }
        if (shader != null) { shader.destroy(); shader = null; }
        w = h = 0;
        lastSrcFbo = -1;
        lastDepthTex = 0;
    }
}
