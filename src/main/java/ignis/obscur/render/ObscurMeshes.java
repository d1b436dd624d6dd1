package ignis.obscur.render;

import ignis.obscur.VotiveObscurMod;

import java.nio.FloatBuffer;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_156;

import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_POINTS;
import static org.lwjgl.opengl.GL11.GL_TRIANGLES;
import static org.lwjgl.opengl.GL11.glDrawArrays;
import static org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL15.GL_STREAM_DRAW;
import static org.lwjgl.opengl.GL15.glBindBuffer;
import static org.lwjgl.opengl.GL15.glBufferData;
import static org.lwjgl.opengl.GL15.glBufferSubData;
import static org.lwjgl.opengl.GL15.glDeleteBuffers;
import static org.lwjgl.opengl.GL15.glGenBuffers;
import static org.lwjgl.opengl.GL20.glEnableVertexAttribArray;
import static org.lwjgl.opengl.GL20.glVertexAttribPointer;
import static org.lwjgl.opengl.GL30.glBindVertexArray;
import static org.lwjgl.opengl.GL30.glDeleteVertexArrays;
import static org.lwjgl.opengl.GL30.glGenVertexArrays;

/**
 * CPU-sampled VBOs for the three cloud bodies (smoke and two accent layers).
 *
 * <p>Vertex layout (28 bytes, 7 floats): player pos(3) | sphere pos(3) | floatseed(1).
 * N_SMOKE=4200, N_ACC=900.
 */
public final class ObscurMeshes {

    /**
     * One point body: a VAO, a VBO and a point count. An id of 0 means not created, which
     * destroy() checks.
     */
    public static final class Mesh {
        public int vao;
        public int vbo;
        public int count;
    }

    public static final int N_SMOKE = 4200;
    public static final int N_ACC = 900;

    /**
     * Lightning segment cap. Each segment is drawn as two triangles (6 verts) of
     * interleaved floats (pos3 + side1 + core1); the scratch buffer is allocated once
     * and flipped into the VBO on submit.
     */
    private static final int LIGHTNING_MAX_SEGMENTS = 260;
    /**
     * 260 segments × 6 = 1560 vertices. At 5 floats each that is 7800 floats, or 31200 bytes of
     * VBO and scratch.
     */
    private static final int LIGHTNING_MAX_VERTS = LIGHTNING_MAX_SEGMENTS * 6;
    private static final int LIGHTNING_STRIDE_F = 5;

    /* Process-wide singleton; GL resources are created lazily on the render thread by ensure(). */
    private static ObscurMeshes INSTANCE;

    public static ObscurMeshes get() {
        if (INSTANCE == null) INSTANCE = new ObscurMeshes();
        return INSTANCE;
    }

    private boolean initialized = false;

    public final Mesh smoke = new Mesh();
    public final Mesh accA = new Mesh();
    public final Mesh accB = new Mesh();

    private int lightningVao = 0;
    private int lightningVbo = 0;
    private FloatBuffer lightningScratch;

    /* The point clouds depend only on a seeded Random, so computeAll() produces them
     * on a background thread and ensure() merely uploads them to VBOs on the render
     * thread. cpuData is volatile for safe publication back to the render thread. */
    private final AtomicBoolean precomputeStarted = new AtomicBoolean(false);
    private volatile float[][] cpuData; // THREE interleaved smoke/accA/accB arrays

    private ObscurMeshes() {}

    /** Kick the point-cloud CPU sampling off the render thread (idempotent). */
    public void precomputeAsync() {
        // Only the first caller schedules the task; later calls return at once.
        if (!precomputeStarted.compareAndSet(false, true)) return;
        class_156.method_18349().execute(() -> {
            try {
                this.cpuData = computeAll();
                VotiveObscurMod.LOGGER.info("[obscur] meshes CPU precomputed");
            } catch (Throwable t) {
                VotiveObscurMod.LOGGER.error("[obscur] meshes precompute failed: {}", t.toString());
            }
        });
    }

    /** True once the background CPU sampling has completed (upload-ready). */
    public boolean cpuReady() { return cpuData != null; }

    /* Builds all three interleaved arrays from a seeded Random; runs on the background
     * task or inline from ensure(). */
    private static float[][] computeAll() {
        // The seed is fixed and the three bodies draw from one shared Random in order, so
        // reordering or adding a call changes every cloud. It also means the inline fallback in
        // ensure() produces the same data as the background task.
        Random rng = new Random(727774L);
        return new float[][] {
            computeInterleaved(N_SMOKE, rng),
            computeInterleaved(N_ACC, rng),
            computeInterleaved(N_ACC, rng)
        };
    }

    /* Interleave sampleHuman + sampleSphere + seeds into one float[] (stride 7). */
    private static float[] computeInterleaved(int count, Random rng) {
        float[] ht = ObscurSampler.sampleHuman(count, rng);
        float[] sp = ObscurSampler.sampleSphere(count, rng);
        float[] seed = ObscurSampler.seeds(count, rng);
        // Smoke needs 4200 × 7 = 29400 floats; each accent body needs 900 × 7 = 6300.
        float[] data = new float[count * 7];
        for (int i = 0; i < count; i++) {
            data[i * 7] = ht[i * 3];
            data[i * 7 + 1] = ht[i * 3 + 1];
            data[i * 7 + 2] = ht[i * 3 + 2];
            data[i * 7 + 3] = sp[i * 3];
            data[i * 7 + 4] = sp[i * 3 + 1];
            data[i * 7 + 5] = sp[i * 3 + 2];
            data[i * 7 + 6] = seed[i];
        }
        return data;
    }

    /** Lazy + idempotent on the render thread. Only uploads the data precomputed by
     * {@link #precomputeAsync()}; computes it inline if that has not finished. */
    public void ensure() {
        // This must run on the render thread. The flag is set only after all four uploads, so
        // ready() never reports a partial set.
        if (initialized) return;
        float[][] preBuilt = this.cpuData;
        if (preBuilt == null) preBuilt = computeAll(); // fallback, not ready yet
        this.upload(this.smoke, N_SMOKE, preBuilt[0]);
        this.upload(this.accA, N_ACC, preBuilt[1]);
        this.upload(this.accB, N_ACC, preBuilt[2]);
        this.initLightning();
        initialized = true;
    }

    /** True once the GL VAOs are created. */
    public boolean ready() { return initialized; }

    private void upload(Mesh mesh, int count, float[] interleaved) {
        mesh.vao = glGenVertexArrays();
        glBindVertexArray(mesh.vao);

        mesh.vbo = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, mesh.vbo);
        glBufferData(GL_ARRAY_BUFFER, interleaved, GL_STATIC_DRAW);

        // 7 floats × 4 bytes = 28. The attributes sit at offsets 0, 12 and 24.
        int stride = 7 * 4;
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, 0L);            // aPlayer  (3, offset 0)
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(1, 3, GL_FLOAT, false, stride, 3L * 4);  // aSphere  (3, offset 12)
        glEnableVertexAttribArray(2);
        glVertexAttribPointer(2, 1, GL_FLOAT, false, stride, 6L * 4);  // aSeed (1, offset 24)

        glBindVertexArray(0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);

        mesh.count = count;
    }

    public void drawPoints(Mesh mesh) {
        glBindVertexArray(mesh.vao);
        // The VAO is left bound; the caller restores GL state afterwards.
        glDrawArrays(GL_POINTS, 0, mesh.count);
    }

    /* Lightning strip */

    private void initLightning() {
        this.lightningVao = glGenVertexArrays();
        glBindVertexArray(this.lightningVao);

        this.lightningVbo = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, this.lightningVbo);
        // Stream usage: the strip is rebuilt on the CPU and re-uploaded with glBufferSubData each draw.
        glBufferData(GL_ARRAY_BUFFER, LIGHTNING_MAX_VERTS * LIGHTNING_STRIDE_F * 4L, GL_STREAM_DRAW);

        int stride = LIGHTNING_STRIDE_F * 4; // 20
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, 0L);            // pos (3)
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(1, 1, GL_FLOAT, false, stride, 3L * 4);  // side
        glEnableVertexAttribArray(2);
        glVertexAttribPointer(2, 1, GL_FLOAT, false, stride, 4L * 4);  // core

        glBindVertexArray(0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        // This is off-heap memory that the GC does not reclaim; destroy() has to release it with
        // memFree.
        this.lightningScratch = MemoryUtil.memAllocFloat(LIGHTNING_MAX_VERTS * LIGHTNING_STRIDE_F);
    }

    /** Returns the cleared scratch buffer (capacity LIGHTNING_MAX_VERTS verts). The caller
     * writes interleaved verts; drawLightning() uploads everything up to its position. */
    public FloatBuffer lightningBuffer() {
        this.lightningScratch.clear();
        return this.lightningScratch;
    }

    public int lightningCapacityVerts() {
        return LIGHTNING_MAX_VERTS;
    }

    /** Uploads the written floats and draws them as TRIANGLES with the currently bound
     * program and uniforms. */
    public void drawLightning() {
        // Position counts floats, not vertices. For example, three segments are 18 vertices, which
        // is 90 floats, and 90 / 5 gives 18 again.
        int floats = this.lightningScratch.position();
        // An empty strip skips the upload and the draw entirely.
        if (floats == 0) return;
        // Sets the limit to the written position, so glBufferSubData uploads only this frame's
        // floats.
        this.lightningScratch.flip();
        glBindBuffer(GL_ARRAY_BUFFER, this.lightningVbo);
        glBufferSubData(GL_ARRAY_BUFFER, 0L, this.lightningScratch);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindVertexArray(this.lightningVao);
        glDrawArrays(GL_TRIANGLES, 0, floats / LIGHTNING_STRIDE_F);
        this.lightningScratch.clear();
    }

    public void destroy() {
        Mesh[] all = {this.smoke, this.accA, this.accB};
        for (Mesh m : all) {
            if (m.vbo != 0) { glDeleteBuffers(m.vbo); m.vbo = 0; }
            if (m.vao != 0) { glDeleteVertexArrays(m.vao); m.vao = 0; }
            m.count = 0;
        }
        if (this.lightningVbo != 0) { glDeleteBuffers(this.lightningVbo); this.lightningVbo = 0; }
        if (this.lightningVao != 0) { glDeleteVertexArrays(this.lightningVao); this.lightningVao = 0; }
        if (this.lightningScratch != null) { MemoryUtil.memFree(this.lightningScratch); this.lightningScratch = null; }
        // cpuData is kept, so the next ensure() only uploads again without resampling.
        this.initialized = false;
    }
}
