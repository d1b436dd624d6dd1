// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);
}
