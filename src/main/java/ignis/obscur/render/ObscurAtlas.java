package ignis.obscur.render;

import ignis.obscur.VotiveObscurMod;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_156;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.system.MemoryUtil;

/**
 * Client-side 8-tile particle spritesheet, generated procedurally (CPU float → GL upload).
 *
 * Layout: 4 columns × 2 rows, each tile 128×128. Atlas is 512×256.
 */
public final class ObscurAtlas {
    /**
     * Tile i sits at column i % 4, row i / 4. For example, tile 6 has its origin at (256, 128).
     */
    private static final int S = 128, COLS = 4, ROWS = 2, W = COLS * S, H = ROWS * S;
    private int glId = 0;
    /**
     * volatile so the render thread sees the array written by the worker thread.
     */
    private volatile byte[] atlasBytes;                 // CPU precompute result (GL-free)
    private final AtomicBoolean precomputeStarted = new AtomicBoolean(false);

    public boolean ready() { return glId != 0; }
    public int glId() { return glId; }
    public boolean cpuReady() { return atlasBytes != null; }

    /** Build the RGBA bytes off-thread (pure CPU). Idempotent. */
    public void precomputeAsync() {
        // Only the first call schedules the build. If that build fails, atlasBytes stays null and
        // ensure() builds synchronously.
        if (!precomputeStarted.compareAndSet(false, true)) return;
        class_156.method_18349().execute(() -> {
            try { atlasBytes = buildBytes(); VotiveObscurMod.LOGGER.info("[obscur] atlas CPU precomputed"); }
            catch (Throwable t) { VotiveObscurMod.LOGGER.error("[obscur] atlas precompute failed: {}", t.toString()); }
        });
    }

    /** GL upload on the render thread. Uses precomputed bytes if available, else builds synchronously. */
    public void ensure() {
        if (glId != 0) return;
        // If the worker has not finished, the bytes are built again on this thread. This result is
        // not stored, so the worker's later result is simply unused.
        byte[] bytes = atlasBytes; if (bytes == null) bytes = buildBytes();
        ByteBuffer buf = MemoryUtil.memAlloc(bytes.length + 4096);
        try {
            // Position is reset to 0 so glTexImage2D reads from the first pixel.
            buf.put(bytes).position(0);
            // From here on glId is nonzero, so ready() reports true and later ensure() calls
            // return early.
            glId = GL11.glGenTextures();
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // Clamping stops sampling at the atlas border from wrapping to the opposite edge.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, W, H, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        } finally { MemoryUtil.memFree(buf); }
    }
    /**
     * Resets glId so a later ensure() uploads again. It reuses atlasBytes if present, without
     * rebuilding.
     */
    public void destroy() { if (glId != 0) { GL11.glDeleteTextures(glId); glId = 0; } }

    /** Build the RGBA atlas bytes (GL-free). */
    private byte[] buildBytes() {
        // 512 × 256 × 4 = 524288 floats. Every pixel starts with alpha 0, so the first positive
        // write to a pixel always lands.
        float[] px = new float[W * H * 4];
        drawSmoke(px, 0); drawEmber(px, 1); drawStar(px, 2); drawEye(px, 3);
        drawPage(px, 4); drawSpore(px, 5); drawStreak(px, 6); drawCrystal(px, 7);
        byte[] out = new byte[W * H * 4];
        for (int i = 0; i < W * H * 4; i++) {
            // Clamp, then round to nearest. For example, 0.5 becomes 128, and 1.0 becomes 255
            // (stored as signed byte -1, same bits).
            float v = px[i]; if (v < 0) v = 0; else if (v > 1) v = 1;
            out[i] = (byte) (v * 255f + 0.5f);
        }
        return out;
    }

    /** tile ox,oy (top-left) in the atlas. */
    private int[] cell(int i) { int c = i % COLS, r = i / COLS; return new int[]{ c * S, r * S }; }

    /** max-alpha composite: keeps the strongest alpha written to each pixel. */
    private void setMaxA(float[] px, int ox, int oy, int lx, int ly, float r, float g, float b, float a) {
        // Local coordinates outside the 128×128 tile are dropped, so one tile never writes into a
        // neighbour.
        if (lx < 0 || ly < 0 || lx >= S || ly >= S) return;
        // Zero alpha never writes, so uncovered pixels keep RGB 0 as well.
        if (a <= 0f) return;
        int idx = ((oy + ly) * W + (ox + lx)) * 4;
        // Strictly greater, so a later write with equal alpha keeps the earlier colour.
        if (a > px[idx + 3]) { px[idx] = r; px[idx + 1] = g; px[idx + 2] = b; px[idx + 3] = a; }
    }
    /**
     * Unnormalised: the peak at d = 0 is 1, and at d = sigma the value is about 0.607.
     */
    private static float gauss(float d, float sigma) { return (float) Math.exp(-(d * d) / (2f * sigma * sigma)); }

    // ───────────────────────────────────────────────────────────────────────────
    //  The 8 tiles, one per atlas cell.
    // ───────────────────────────────────────────────────────────────────────────

    /** 0 smoke: billowing puff — soft blob + offset sub-lobes + hollow pockets, clipped to a disc. */
    private void drawSmoke(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        // Fixed seed, so the smoke shape is identical on every build.
        Random r = new Random(1001);
        // soft cloud lobes around centre + hollow pockets so it reads billowy not a disc
        float[] bx = new float[10], by = new float[10], br = new float[10];
        for (int k = 0; k < 10; k++) { float a = r.nextFloat() * 6.28f, rr = 20 + r.nextFloat() * 30;
            bx[k] = c + (float)Math.cos(a) * rr; by[k] = c + (float)Math.sin(a) * rr; br[k] = 18 + r.nextFloat() * 14; }
        float[] hx = new float[7], hy = new float[7], hr = new float[7];
        for (int k = 0; k < 7; k++) { float a = r.nextFloat() * 6.28f, rr = 34 + r.nextFloat() * 22;
            hx[k] = c + (float)Math.cos(a) * rr; hy[k] = c + (float)Math.sin(a) * rr; hr[k] = 14 + r.nextFloat() * 12; }
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float dx = x - c, dy = y - c, d = (float) Math.sqrt(dx * dx + dy * dy);
            float a = 0.85f * gauss(d, 34f);
            for (int k = 0; k < 10; k++) { float dd = (float) Math.hypot(x - bx[k], y - by[k]); a += 0.30f * gauss(dd, br[k] * 0.6f); }
            for (int k = 0; k < 7; k++) { float dd = (float) Math.hypot(x - hx[k], y - hy[k]); a -= 0.55f * gauss(dd, hr[k] * 0.6f); }
            // 60 is less than the 64 px half-tile, so the disc stays inside the tile.
            if (d > 60) a = 0f; // clip to the inscribed disc, not the square tile
            // Hollow pockets can drive alpha negative, and lobes can push it past 1.
            if (a < 0) a = 0; if (a > 1) a = 1;
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, a);
        }
    }

    /** 1 ember: single round sprite, dense core, warm rim. */
    private void drawEmber(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float d = (float) Math.hypot(x - c, y - c);
            float a = gauss(d, 14f);
            // white core, slightly desaturated towards the rim
            float warm = 1f - Math.min(1f, d / 36f) * 0.15f;
            setMaxA(px, o[0], o[1], x, y, 1f, warm, warm * 0.9f, a);
        }
    }

    /** 2 star: four feathered beams through a bright centre. */
    private void drawStar(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        // 4 axes, each a feathered capsule through the centre
        double[] ang = { 0, Math.PI / 4, Math.PI / 2, 3 * Math.PI / 4 };
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float lx = x - c, ly = y - c, d = (float) Math.hypot(lx, ly);
            float a = gauss(d, 10f); // bright centre
            for (double an : ang) {
                float ca = (float) Math.cos(an), sa = (float) Math.sin(an);
                float along = lx * ca + ly * sa, perp = -lx * sa + ly * ca;
                // Reaches 0 at |along| = 56, inside the 64 px half-tile.
                float lenFall = Math.max(0f, 1f - Math.abs(along) / 56f); // tip taper
                float beam = gauss(perp, 2.2f) * lenFall;
                a = Math.max(a, beam * 0.95f);
            }
            if (a < 0) a = 0; if (a > 1) a = 1;
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, a);
        }
    }

    /** 3 eye: feathered ellipse with a hot pupil dot, clipped to the ellipse. */
    private void drawEye(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            // Ellipse semi-axes are 44 px horizontally and 30 px vertically. e = 1 on the
            // boundary.
            float lx = (x - c) / 44f, ly = (y - c) / 30f;
            float e = (float) Math.sqrt(lx * lx + ly * ly); // <1 = inside the eye
            // feathered sclera = inside eye (fade at edge)
            float inEye = Math.max(0f, 1f - e);
            // pupil = small hot dot, offset from centre
            float pd = (float) Math.hypot(x - (c - 8), y - (c - 8));
            float pupil = gauss(pd, 5f);
            float a = inEye * 0.9f;
            a = Math.max(a, pupil);
            // Zeroes everything outside the ellipse, including the pupil glow.
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, a * (e < 1f ? 1f : 0f));
        }
    }

    /** 4 page: slightly tilted card with faint brighter text lines. */
    private void drawPage(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float lx = x - c, ly = y - c;
            // slightly tilted rect
            float ca = (float) Math.cos(-0.18), sa = (float) Math.sin(-0.18);
            float rx = lx * ca - ly * sa, ry = lx * sa + ly * ca;
            float a = 0f;
            // The card is 60 × 76 px in its rotated frame.
            if (Math.abs(rx) < 30f && Math.abs(ry) < 38f) {
                a = 0.9f;
                // faint text lines every 10 px
                float row = (ry + 28f) % 10f;
                // Text lines are 1.0 against the 0.9 card.
                if (Math.abs(row) < 1.5f && Math.abs(rx) < 22f) a = Math.min(1f, a + 0.10f);
            }
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 0.95f, a);
        }
    }

    /** 5 spore: soft round blob with a bright core. */
    private void drawSpore(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float d = (float) Math.hypot(x - c, y - c);
            // At the centre the sum is 1.45, so it is capped to 1.
            float a = 0.85f * gauss(d, 26f) + 0.6f * gauss(d, 8f); // soft halo + bright core
            if (a > 1) a = 1;
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, a);
        }
    }

    /** 6 streak: vertical soft streak + taper. */
    private void drawStreak(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float dx = x - c, dy = y - c;
            // Streak length tapers to 0 at |dy| = 58.
            float core = gauss(dx, 6f) * Math.max(0f, 1f - Math.abs(dy) / 58f);
            float tip = gauss((float) Math.hypot(dx, dy), 12f);
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, Math.max(core, tip));
        }
    }

    /** 7 crystal: 6-point star of feathered beams around a bright centre. */
    private void drawCrystal(float[] px, int ci) {
        int[] o = cell(ci); int c = S / 2;
        for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
            float lx = x - c, ly = y - c, d = (float) Math.hypot(lx, ly);
            float a = gauss(d, 8f); // bright centre
            for (int s = 0; s < 6; s++) {
                // s and s + 3 give the same line, so three distinct lines make the six points.
                double an = s * Math.PI / 3.0;
                float ca = (float) Math.cos(an), sa = (float) Math.sin(an);
                float along = lx * ca + ly * sa, perp = -lx * sa + ly * ca;
                // Beams taper to 0 at |along| = 50.
                float lenFall = Math.max(0f, 1f - Math.abs(along) / 50f);
                float beam = gauss(perp, 2f) * lenFall;
                a = Math.max(a, beam * 0.9f);
            }
            // Every term is non-negative, so only the upper bound needs clamping.
            if (a > 1) a = 1;
            setMaxA(px, o[0], o[1], x, y, 1f, 1f, 1f, a);
        }
    }
}
