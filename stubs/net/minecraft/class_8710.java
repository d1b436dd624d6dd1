// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A custom payload, known by its id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 id) {}

    /** A payload type: its id and its codec. */
    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<? super B, T> codec) {}
}
