// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The game options. */
public class class_315 {
    public class_5498 perspective = class_5498.THIRD_PERSON_BACK;

    public class_5498 method_31044() { return perspective; }
}
