// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender {
    void sendPacket(class_8710 payload);
}
