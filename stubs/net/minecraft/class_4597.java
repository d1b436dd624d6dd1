// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The vertex consumer provider. */
public interface class_4597 {}
