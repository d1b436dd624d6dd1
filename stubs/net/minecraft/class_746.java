// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.UUID;

/** The player this client plays. */
public class class_746 extends class_742 {
    public class_746(UUID uuid) { super(uuid); }
}
