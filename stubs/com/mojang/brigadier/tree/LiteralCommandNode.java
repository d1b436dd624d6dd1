// Stand-in for the host (Brigadier), written from the mod's calls; not shipped in the jar.
package com.mojang.brigadier.tree;

/** The node that a registered literal becomes. */
public class LiteralCommandNode<S> {}
