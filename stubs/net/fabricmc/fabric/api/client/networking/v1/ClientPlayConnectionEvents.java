// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Has only the JOIN and DISCONNECT events; Fabric's own class also has INIT.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Join> JOIN = new Event<>(all -> (handler, sender, client) -> {
        for (Join j : all) j.onPlayReady(handler, sender, client);
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(all -> (handler, client) -> {
        for (Disconnect d : all) d.onPlayDisconnect(handler, client);
    });

    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
