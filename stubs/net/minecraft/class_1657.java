// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A player entity. */
public abstract class class_1657 extends class_1297 {}
