// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

public record Camera(class_243 pos) {
    public class_243 method_19326() { return pos; }
}
