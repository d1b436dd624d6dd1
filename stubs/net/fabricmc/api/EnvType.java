// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
