// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** An entity. */
public abstract class class_1297 {}
