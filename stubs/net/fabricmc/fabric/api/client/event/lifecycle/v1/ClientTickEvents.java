// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(all -> client -> {
        for (EndTick e : all) e.onEndTick(client);
    });

    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
