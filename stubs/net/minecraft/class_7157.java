// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The registries a command may look things up in. */
public interface class_7157 {}
