/*
 * Compiles a vertex and a fragment shader from classpath text, links them, and wraps the program
 * id with a per-name cache of uniform locations. load reads both sources before creating anything,
 * so a missing file leaves no GL objects behind. Each later failure deletes what was made so far.
 * After linking, the shaders are detached and deleted whether or not the link succeeded, leaving
 * the program as the only GL object this instance owns. destroy deletes it and empties the cache.
 */
package ignis.obscur.render;

import ignis.obscur.VotiveObscurMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/**
 * A linked GLSL program read from the classpath. Attribute i is bound to location i, in the order
 * given to load. The setters act on the program in use; a uniform the program lacks is a no-op.
 */
public final class ShaderProgram {

    private final int id;
    /** Uniform name → location, looked up once per name; -1 when the program lacks it. */
    private final Map<String, Integer> locations = new HashMap<>();

    private ShaderProgram(int id) {
        this.id = id;
    }

    /** Returns null (after logging the reason and deleting what it created) on any failure. */
    public static ShaderProgram load(String vertexPath, String fragmentPath, String... attributes) {
        String vsh = read(vertexPath), fsh = read(fragmentPath);
        if (vsh == null || fsh == null) return null;
        int vs = compile(GL20.GL_VERTEX_SHADER, vsh, vertexPath);
        if (vs == 0) return null;
        int fs = compile(GL20.GL_FRAGMENT_SHADER, fsh, fragmentPath);
        if (fs == 0) { GL20.glDeleteShader(vs); return null; }

        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, vs);
        GL20.glAttachShader(prog, fs);
        // Bindings take effect only at link time, hence before glLinkProgram. For example, load(v,
        // f, "in_vertex") puts in_vertex at 0, the attribute FullscreenQuad feeds.
        for (int i = 0; i < attributes.length; i++) GL20.glBindAttribLocation(prog, i, attributes[i]);
        GL20.glLinkProgram(prog);
        // The linked program keeps the compiled code, so the shader objects can go right away.
        GL20.glDetachShader(prog, vs);
        GL20.glDetachShader(prog, fs);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0) {
            VotiveObscurMod.LOGGER.error("[shaders] link failed ({}, {}): {}", vertexPath, fragmentPath,
                    GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog);
            return null;
        }
        return new ShaderProgram(prog);
    }

    private static String read(String path) {
        try (InputStream in = ShaderProgram.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                VotiveObscurMod.LOGGER.error("[shaders] missing resource {}", path);
                return null;
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            VotiveObscurMod.LOGGER.error("[shaders] cannot read {}: {}", path, e.getMessage());
            return null;
        }
    }

    private static int compile(int type, String source, String path) {
        int sh = GL20.glCreateShader(type);
        GL20.glShaderSource(sh, source);
        GL20.glCompileShader(sh);
        if (GL20.glGetShaderi(sh, GL20.GL_COMPILE_STATUS) == 0) {
            VotiveObscurMod.LOGGER.error("[shaders] compile failed ({}): {}", path, GL20.glGetShaderInfoLog(sh));
            GL20.glDeleteShader(sh);
            return 0;
        }
        return sh;
    }

    private int location(String name) {
        // computeIfAbsent also caches -1, so a uniform the program lacks is looked up only once
        // and every later set is skipped.
        return locations.computeIfAbsent(name, n -> GL20.glGetUniformLocation(id, n));
    }

    public void use() {
        GL20.glUseProgram(id);
    }

    public void setInt(String name, int v) {
        int loc = location(name);
        if (loc >= 0) GL20.glUniform1i(loc, v);
    }

    public void setFloat(String name, float v) {
        int loc = location(name);
        if (loc >= 0) GL20.glUniform1f(loc, v);
    }

    public void setVec2(String name, float x, float y) {
        int loc = location(name);
        if (loc >= 0) GL20.glUniform2f(loc, x, y);
    }

    public void setVec3(String name, float x, float y, float z) {
        int loc = location(name);
        if (loc >= 0) GL20.glUniform3f(loc, x, y, z);
    }

    public void setMatrix4(String name, Matrix4f m) {
        int loc = location(name);
        if (loc < 0) return;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The 16 floats come from the thread's stack and are released when the try block ends.
            // false means JOML's column-major layout is passed untransposed.
            GL20.glUniformMatrix4fv(loc, false, m.get(stack.mallocFloat(16)));
        }
    }

    public void destroy() {
        GL20.glDeleteProgram(id);
        locations.clear();
    }
}
