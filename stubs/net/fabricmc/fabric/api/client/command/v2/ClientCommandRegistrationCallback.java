// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_7157;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(all -> (dispatcher, access) -> {
        for (ClientCommandRegistrationCallback c : all) c.register(dispatcher, access);
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
