// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The client's world: the players it knows, by UUID. */
public class class_638 {
    public final Map<UUID, class_742> players = new ConcurrentHashMap<>();

    public class_1657 method_18470(UUID id) { return players.get(id); }
}
