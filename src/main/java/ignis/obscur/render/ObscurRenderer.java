package ignis.obscur.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import ignis.obscur.VotiveObscurMod;
import ignis.obscur.data.ObscurClientState;
import ignis.obscur.data.ObscurClientStore;
import ignis.obscur.data.ObscurPreset;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Per-frame Obscur cloud pipeline: ticks the client state store and culls every
 * tracked player in AFTER_TRANSLUCENT, then, post-world, draws the smoke and accent
 * point clouds (and the lightning strip) one body at a time.
 *
 * <p>The cloud shader is re-bound per body because the lightning pass in between
 * switches to its own program.
 */
public final class ObscurRenderer {

    /** Distance cull for cloud renders: players farther than this from the camera are skipped. */
    private static final float RENDER_MAX_DIST = 128f;
    private static final float RENDER_MAX_DIST_SQ = RENDER_MAX_DIST * RENDER_MAX_DIST;
    private static final float HEADRATE_CLAMP = 30f;
    private static final float DEG2RAD = (float) (Math.PI / 180.0);
    private static ObscurRenderer INSTANCE; public static ObscurRenderer get() { return INSTANCE; }

    private final ObscurClientStore store;
    /* process singleton meshes (CPU sampling runs in the background via precomputeAsync) */
    private final ObscurMeshes meshes = ObscurMeshes.get();
    private final ObscurAtlas atlas = new ObscurAtlas();
    // SceneDepth: captured opaque scene depth, used to hide cloud fragments behind scene geometry.
    private final SceneDepth sceneDepth = new SceneDepth();

    private long lastFrameMs = 0;
    private float lastDt = 1f / 60f;

    /** GL assets are created once the background CPU prep is done and freed again in destroy();
     * the next activation warms them up again. */
    private boolean warmed = false;
    private boolean pendingRender = false; // set in AFTER_TRANSLUCENT, flushed in renderPostWorld

    /* cached camera position + partialTick for the per-body transforms */
    private double camX, camY, camZ;
    private float partialTick;

    private final Matrix4f scratchModel = new Matrix4f();
    private final Matrix4f scratchMv = new Matrix4f();
    private final Matrix4f scratchMvp = new Matrix4f();

    /** Constructs the renderer wrapping a client-side state store. Exposes itself via {@link #get()} for renderPostWorld. */
    public ObscurRenderer(ObscurClientStore store) {
        this.store = store;
        INSTANCE = this;
    }

    /** Attaches the renderer to Fabric's world-render pipeline events and kicks off async mesh/atlas prewarms. */
    public void register() {
        // CPU prep of the atlas + meshes runs in the background so the first warm is upload-only.
        this.meshes.precomputeAsync();
        this.atlas.precomputeAsync();
        WorldRenderEvents.AFTER_TRANSLUCENT.register(this::onAfterTranslucent);
        WorldRenderEvents.END.register(ctx -> renderPostWorld());
        VotiveObscurMod.LOGGER.info("[obscur] renderer registered (post-Iris, shader-safe)");
    }

    /** Creates shaders, meshes, atlas, scene-depth target and fullscreen quad on the render
     * thread once the off-thread CPU prep is done. */
    private void tryWarmUp() {
        if (warmed) return;
        if (!this.meshes.cpuReady() || !this.atlas.cpuReady()) return; // CPU prep in flight
        if (ObscurShaders.getOrCreate() == null) return;
        this.meshes.ensure(); // upload CPU data → VBOs
        this.atlas.ensure(); // upload pixels → texture
        this.sceneDepth.warm();
        FullscreenQuad.init(); // unit quad VBO
        this.warmed = true;
        VotiveObscurMod.LOGGER.info("[obscur] warmed (assets resident \u2014 no activation hitch)");
    }

    /** Frees all cloud GL resources when the effect is deactivated (VRAM release). */
    public void destroy() {
        ObscurShaders.destroy();
        this.meshes.destroy();
        this.atlas.destroy();
        this.sceneDepth.destroy();
        FullscreenQuad.destroy();
        this.pendingRender = false;
        this.warmed = false; // next activation re-warms
        // drop refs to the per-frame cull snapshot
        this.cullCount = 0;
        this.cullPool.clear();
    }

    // the GL render (AFTER_TRANSLUCENT)

    /** Per-frame entry point: ticks store, culls tracked players to the cloud-visible set, and captures scene depth. */
    private void onAfterTranslucent(WorldRenderContext ctx) {
        // Cleared first, so any early return below means renderPostWorld draws nothing this frame.
        this.pendingRender = false;
        VotiveObscurMod.capturedView.set(ctx.positionMatrix());
        VotiveObscurMod.capturedProj.set(ctx.projectionMatrix());
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        if (!warmed) tryWarmUp();

        long now = System.currentTimeMillis();
        // The first frame uses 1/60 s, and long stalls are capped at 0.1 s. A 250 ms hitch
        // therefore advances the state by only 0.1 s.
        float dt = lastFrameMs == 0 ? (1f / 60f) : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        lastDt = dt;

        // advance state machines
        this.store.tick(dt);

        if (this.store.isEmpty()) return;

        this.partialTick = ctx.tickCounter().method_60637(false);
        class_243 camPos = ctx.camera().method_19326();
        this.camX = camPos.field_1352;
        this.camY = camPos.field_1351;
        this.camZ = camPos.field_1350;

        // Per-frame cull: resolve the player entity, distance-cull, then frustum-test a
        // bounding sphere. Survivors are snapshotted for renderPostWorld.
        this.cullCount = 0;
        this.frustumMat.set(VotiveObscurMod.capturedProj).mul(VotiveObscurMod.capturedView);
        this.frustum.set(this.frustumMat);

        for (Map.Entry<UUID, ObscurClientState> ent : this.store.entries()) {
            ObscurClientState state = ent.getValue();
            if (state == null || !state.isRendering()) continue;
            Object entity = mc.field_1687.method_18470(ent.getKey());
            if (!(entity instanceof class_742 pe)) continue;

            // interpolated player position relative to the camera
            double px = pe.field_6014 + (pe.method_23317() - pe.field_6014) * this.partialTick;
            double py = pe.field_6036 + (pe.method_23318() - pe.field_6036) * this.partialTick;
            double pz = pe.field_5969 + (pe.method_23321() - pe.field_5969) * this.partialTick;
            double dx = px - this.camX, dy = py - this.camY, dz = pz - this.camZ;
            // Compared squared against 128² = 16384 to avoid a square root.
            if (dx * dx + dy * dy + dz * dz > RENDER_MAX_DIST_SQ) continue;

            // Conservative bounding sphere: scaled by the larger of the size/spread params, padded by CULL_DRAG_PAD.
            float sizeMul = Math.max(1.0f, Math.max(
                    state.param("size", 1.0f),
                    state.param("spread", 1.0f)));
            // sizeMul is never below 1, so the radius is at least 2.6 + 2.5 = 5.1. For example,
            // size 1.5 and spread 1.2 give 2.6 × 1.5 + 2.5 = 6.4.
            float radius = 2.6f * sizeMul + CULL_DRAG_PAD;

            // Sphere centred above the player's feet at CLOUD_CENTER_Y.
            if (!frustum.testSphere((float) dx, (float) (dy + CLOUD_CENTER_Y), (float) dz, radius)) continue;

            // append to snapshot list
            Cull slot = this.cullCount < this.cullPool.size() ? this.cullPool.get(this.cullCount) : addCull();
            slot.state = state;
            slot.ent = pe;
            slot.dx = dx;
            slot.dy = dy;
            slot.dz = dz;
            this.cullCount++;
        }

        if (this.cullCount == 0) return;

        // capture the opaque scene depth now, then defer the volumetric render to renderPostWorld.
        this.sceneDepth.capture();
        this.pendingRender = true;
    }

    // per-frame cull snapshot, pool-reused instead of allocating each frame.
    private static final float CLOUD_CENTER_Y = 1.05f;
    /* extra radius for the frustum test so clouds near the frustum edge are not culled too early. */
    private static final float CULL_DRAG_PAD = 2.5f;
    private final Matrix4f frustumMat = new Matrix4f();
    private final FrustumIntersection frustum = new FrustumIntersection();

    private static final class Cull {
        ObscurClientState state;
        class_742 ent;
        double dx, dy, dz;
    }

    private final ArrayList<Cull> cullPool = new ArrayList<>();
    private int cullCount;

    private Cull addCull() {
        Cull c = new Cull();
        this.cullPool.add(c);
        return c;
    }

    /** The volumetric render, deferred from {@link #onAfterTranslucent}. Only runs when a
     * cloud passed the cull this frame (`pendingRender`). */
    public void renderPostWorld() {
        if (!this.pendingRender) return;
        this.pendingRender = false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        ObscurShaders shaders = ObscurShaders.getOrCreate();
        if (shaders == null) return;
        this.meshes.ensure();
        this.atlas.ensure();

        // ONCE for the whole loop
        mc.method_1522().method_1235(false);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Hardware depth is off. Occlusion comes from the shader comparing against the scene depth
        // on unit 1, and only when u_manual_depth is 1.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // lets the vertex shader set gl_PointSize
        GL11.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        // manual depth test in the shader only when a scene depth texture is available
        int sceneDepthTex = this.sceneDepth.texId();
        // This is 1 only if a scene depth texture exists; otherwise the clouds draw over geometry.
        float manualDepth = (sceneDepthTex > 0) ? 1f : 0f;
        float vpW = this.sceneDepth.width();
        float vpH = this.sceneDepth.height();
        // SceneDepth texture on unit 1, shared by the whole loop.
        if (sceneDepthTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneDepthTex);
        }
        // atlas once for the whole loop — uAtlas = GL_TEXTURE0.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.atlas.glId());

        // point size base, from the framebuffer height capped at 1080.
        float basePx = Math.min(mc.method_22683().method_4506(), 1080) / 650f;

        // Uniforms shared by all bodies, set once for the pass.
        ShaderProgram cloud = shaders.cloud;
        // Uniforms are stored per program, so these survive the lightning pass switching programs;
        // drawPlayer only needs to call use() again.
        cloud.use();
        cloud.setInt("uAtlas", 0);
        cloud.setInt("u_scene_depth", 1);
        cloud.setMatrix4("u_proj", VotiveObscurMod.capturedProj);
        cloud.setFloat("uPixel", basePx);
        cloud.setVec2("u_resolution", vpW, vpH);
        cloud.setFloat("u_manual_depth", manualDepth);
        cloud.setVec3("uCenter", ObscurSampler.SPHERE_CENTER[0], ObscurSampler.SPHERE_CENTER[1],
                ObscurSampler.SPHERE_CENTER[2]);

        try {
        for (int ci = 0; ci < this.cullCount; ci++) {
            Cull cull = this.cullPool.get(ci);
            ObscurClientState state = cull.state;
            class_742 pe = cull.ent;

            state.visible = true;

            // own cloud is nearly transparent in first person
            boolean firstPersonSelf = mc.field_1724 != null
                    && pe.method_5667().equals(mc.field_1724.method_5667())
                    && mc.field_1690.method_31044().method_31034()
                    && mc.method_1560() == mc.field_1724;

            float viewAlphaMul = firstPersonSelf ? 0.1f : 1f;
            drawPlayer(shaders, state, pe, cull.dx, cull.dy, cull.dz, viewAlphaMul, manualDepth, vpW, vpH);
        }
        } finally {
        // restore GL state for whatever renders next.
        GL11.glDisable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        GL20.glUseProgram(0);
        GL30.glBindVertexArray(0);
        class_286.method_43436();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        GlStateManager._activeTexture(GL13.GL_TEXTURE1);
        // The textures were bound with raw GL calls that GlStateManager does not track. Binding 1
        // first makes its cached id differ, so the bind to 0 is not skipped.
        GlStateManager._bindTexture(1);
        GlStateManager._bindTexture(0);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(1);
        GlStateManager._bindTexture(0);
        }
    }

    private void drawPlayer(ObscurShaders shaders,
                            ObscurClientState state, class_742 ent,
                            double dx, double dy, double dz,
                            float vAlphaMul,
                            float manualDepth, float vpW, float vpH) {
        float bodyYaw = class_3532.method_17821(this.partialTick, ent.field_6220, ent.field_6283);
        float bodyYawRad = (float) Math.toRadians(bodyYaw);
        this.scratchModel.identity().translate((float) dx, (float) dy, (float) dz);
        this.scratchMv.set(VotiveObscurMod.capturedView).mul(this.scratchModel);
        this.scratchMvp.set(VotiveObscurMod.capturedProj).mul(this.scratchMv);
        // camera position in model space (the model matrix is a pure translation)
        float camMsX = (float) -dx;
        float camMsY = (float) -dy;
        float camMsZ = (float) -dz;
        // Limited to ±30 per frame, so a 45 reading becomes 30.
        float rawHead = clamp(class_3532.method_15393(ent.field_6241 - ent.field_6259), HEADRATE_CLAMP);
        // camX + dx is the interpolated world position of the player.
        state.updateMotion(this.camX + dx, this.camY + dy, this.camZ + dz, rawHead, this.lastDt);
        ObscurPreset preset = state.preset;
        float t = state.accumTime + state.phase;
        float reveal = state.reveal;
        // Reveal is clamped to 0..1, so morphPeak is 0 at both ends and 1 at 0.5; a reveal of 0.25
        // gives about 0.707.
        float morphPeak = (float) Math.sin(Math.PI * Math.max(0f, Math.min(1f, reveal)));
        float flash = state.flash();

        ShaderProgram cloud = shaders.cloud;
        cloud.use();
        cloud.setMatrix4("u_mv", this.scratchMv);
        cloud.setVec3("uCameraPos", camMsX, camMsY, camMsZ);
        cloud.setVec3("uDrag", state.dragX, state.dragY, state.dragZ);
        cloud.setFloat("uHeadYawRate", state.headYawRate * DEG2RAD);
        cloud.setFloat("uMotionSmear", state.param("smear", 1f));
        cloud.setFloat("uBodyYaw", bodyYawRad);
        cloud.setFloat("uViewAlpha", vAlphaMul);
        cloud.setFloat("uTime", t);
        cloud.setFloat("uReveal", reveal);
        cloud.setFloat("uMorphPeak", morphPeak);
        cloud.setFloat("uFlash", flash);
        // A grain of 2 gives 0.8.
        cloud.setFloat("uSizeMul", 0.4f * state.param("grain", 1f));
        cloud.setFloat("uCloudScale", state.param("size", 1f));
        cloud.setFloat("uSpreadMul", state.param("spread", 1f));
        applyMotion(cloud, state);

        // smoke: normal alpha blending
        RenderSystem.defaultBlendFunc();
        setSmoke(cloud, state);
        this.meshes.drawPoints(this.meshes.smoke);

        // accents: additive
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        setAccent(cloud, preset.accentA);
        this.meshes.drawPoints(this.meshes.accA);
        setAccent(cloud, preset.accentB);
        this.meshes.drawPoints(this.meshes.accB);

        if (state.boltVisible()) {
            drawLightning(shaders.lightning, state, camMsX, camMsY, camMsZ, vAlphaMul, manualDepth, vpW, vpH);
        }
    }

    private static float clamp(float v, float limit) {
        return v < -limit ? -limit : v > limit ? limit : v;
    }

    /** Builds camera-facing quads (two triangles) for each bolt segment and draws them. */
    private void drawLightning(ShaderProgram prog, ObscurClientState state,
                               float camMsX, float camMsY, float camMsZ,
                               float vAlphaMul,
                               float manualDepth, float vpW, float vpH) {
        FloatBuffer fb = this.meshes.lightningBuffer();
        float widthMul = 1f + state.boltAlpha * 0.5f;
        int maxVerts = this.meshes.lightningCapacityVerts();
        int verts = 0;
        for (float[] seg : state.boltSegs) {
            // This caps the strip at 260 segments; any further segments are dropped this frame.
            if (verts + 6 > maxVerts) break;
            float ax = seg[0], ay = seg[1], az = seg[2];
            float bx = seg[3], by = seg[4], bz = seg[5];

            // segment direction
            float dx = bx - ax, dy = by - ay, dz = bz - az;
            float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The length guards keep a zero vector from becoming NaN; a degenerate segment then
            // yields a zero-width quad.
            if (dl == 0f) dl = 1f;
            dx /= dl; dy /= dl; dz /= dl;

            // direction from segment midpoint to camera
            float mx = (ax + bx) * 0.5f, my = (ay + by) * 0.5f, mz = (az + bz) * 0.5f;
            float tx = camMsX - mx, ty = camMsY - my, tz = camMsZ - mz;
            float tl = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (tl == 0f) tl = 1f;
            tx /= tl; ty /= tl; tz /= tl;

            // side vector perpendicular to both
            float nx = dy * tz - dz * ty;
            float ny = dz * tx - dx * tz;
            float nz = dx * ty - dy * tx;
            float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nl == 0f) nl = 1f;
            nx /= nl; ny /= nl; nz /= nl;

            // seg holds start xyz, end xyz, a half-width at each end and the core value. A
            // boltAlpha of 1 widens by 1.5×.
            float w0 = seg[6] * widthMul;
            float w1 = seg[7] * widthMul;
            float core = seg[8];

            float aLx = ax + nx * w0, aLy = ay + ny * w0, aLz = az + nz * w0;
            float aRx = ax - nx * w0, aRy = ay - ny * w0, aRz = az - nz * w0;
            float bLx = bx + nx * w1, bLy = by + ny * w1, bLz = bz + nz * w1;
            float bRx = bx - nx * w1, bRy = by - ny * w1, bRz = bz - nz * w1;

            // Triangles (aL, aR, bL) and (bL, aR, bR). Face culling is disabled, so winding does
            // not matter.
            putV(fb, aLx, aLy, aLz, 1f, core);
            putV(fb, aRx, aRy, aRz, -1f, core);
            putV(fb, bLx, bLy, bLz, 1f, core);
            putV(fb, bLx, bLy, bLz, 1f, core);
            putV(fb, aRx, aRy, aRz, -1f, core);
            putV(fb, bRx, bRy, bRz, -1f, core);
            verts += 6;
        }
        // Returns before switching programs, so an empty bolt leaves the cloud program bound.
        if (verts == 0) return;

        ObscurPreset preset = state.preset;
        prog.use();
        prog.setMatrix4("u_mvp", this.scratchMvp);
        prog.setVec3("uHalo", preset.lightningColor[0], preset.lightningColor[1], preset.lightningColor[2]);
        prog.setVec3("uCoreCol", 0.96f, 0.93f, 1f);
        // lightningAmount is capped at 1 before it scales the opacity.
        prog.setFloat("uOpacity", state.boltAlpha * Math.min(1f, state.lightningAmount()) * vAlphaMul);
        prog.setInt("u_scene_depth", 1);
        prog.setVec2("u_resolution", vpW, vpH);
        prog.setFloat("u_manual_depth", manualDepth);
        this.meshes.drawLightning();
    }

    private static void putV(FloatBuffer fb, float x, float y, float z, float side, float core) {
        fb.put(x).put(y).put(z).put(side).put(core);
    }

    /** Motion uniforms: per-player params override the preset defaults. */
    private static void applyMotion(ShaderProgram p, ObscurClientState state) {
        ObscurPreset pr = state.preset;
        p.setFloat("uTurbScale", state.param("turbscale", pr.turbScale));
        p.setFloat("uTurbAmp", state.param("turbamp", pr.turbAmp));
        p.setFloat("uVortex", state.param("vortex", pr.vortex));
        p.setFloat("uVortexTilt", state.param("vortextilt", pr.vortexTilt));
        p.setFloat("uBreathing", state.param("breathing", pr.breathing));
        p.setFloat("uEruption", state.param("eruption", pr.eruption));
        p.setFloat("uRise", state.param("rise", pr.rise));
        p.setFloat("uWindX", state.param("windx", pr.windX));
        p.setFloat("uWindZ", state.param("windz", pr.windZ));
        p.setFloat("uJitter", state.param("jitter", pr.jitter));
        p.setFloat("uDensity", state.param("density", pr.density));
        p.setFloat("uSizeN", state.param("sizen", pr.sizeN));
        p.setFloat("uCracks", state.param("cracks", pr.cracks));
    }

    private static void setSmoke(ShaderProgram p, ObscurClientState state) {
        ObscurPreset pr = state.preset;
        p.setFloat("uMode", 0f);
        p.setFloat("uSpriteIdx", pr.smokeSprite);
        p.setVec3("uSmoke", pr.smoke[0], pr.smoke[1], pr.smoke[2]);
        p.setVec3("uCore", pr.core[0], pr.core[1], pr.core[2]);
        p.setVec3("uChromaColor", pr.chromaColor[0], pr.chromaColor[1], pr.chromaColor[2]);
        p.setFloat("uChroma", state.param("chroma", pr.chroma));
    }

    private static void setAccent(ShaderProgram p, ObscurPreset.Accent accent) {
        p.setFloat("uMode", 1f);
        p.setFloat("uSpriteIdx", accent.spriteIdx);
        p.setVec3("uAccentColor", accent.color[0], accent.color[1], accent.color[2]);
        p.setFloat("uLift", accent.lift);
        p.setFloat("uTwinkle", accent.twinkle);
        p.setFloat("uBlink", accent.blink);
        p.setFloat("uCount", accent.count);
        p.setFloat("uIntensity", 1f);
        p.setFloat("uAccentSize", accent.size);
    }
}
