// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.UUID;

/** The player this client plays. */
public class LocalPlayer extends class_742 {
    public LocalPlayer(UUID uuid) { super(uuid); }
}
