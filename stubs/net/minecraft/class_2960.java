// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A namespaced id, written namespace:path. */
public record class_2960(String namespace, String path) {
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
