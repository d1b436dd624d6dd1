// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = new Event<>(all -> ctx -> {
        for (AfterTranslucent l : all) l.afterTranslucent(ctx);
    });
    /** Fired once the world, translucent layers included, has been drawn. */
    public static final Event<End> END = new Event<>(all -> ctx -> {
        for (End l : all) l.onEnd(ctx);
    });

    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
