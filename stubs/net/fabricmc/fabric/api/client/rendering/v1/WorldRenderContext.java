// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/** positionMatrix is the camera's rotation alone: the world is drawn relative to the camera. */
public interface WorldRenderContext {
    class_9779 tickCounter();

    class_4184 camera();

    Matrix4f positionMatrix();

    Matrix4f projectionMatrix();
}
