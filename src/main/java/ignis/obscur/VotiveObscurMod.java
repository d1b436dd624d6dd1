/*
 * Client entry point that creates one shared ObscurClientStore and hands it to the packet manager,
 * the renderer and the debug command, so all three read and write the same per-entity state. After
 * joining a world it requests a sync from the server. It then re-requests on client ticks until
 * the packet manager reports an answer or the retry window closes. On disconnect it ends the retry
 * window and schedules a wipe of the store, the sync flag and the renderer's resources.
 */
package ignis.obscur;

import ignis.obscur.command.ObscurDebugCommand;
import ignis.obscur.data.ObscurClientStore;
import ignis.obscur.net.ObscurPacketManager;
import ignis.obscur.net.ObscurPayloads;
import ignis.obscur.net.ObscurSender;
import ignis.obscur.render.ObscurRenderer;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class VotiveObscurMod implements ClientModInitializer {

    public static final String MOD_ID = "votiveobscur";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final Matrix4f capturedView = new Matrix4f();
    public static final Matrix4f capturedProj = new Matrix4f();

    /**
     * Static so that shouldHideModel and store() can reach it without an instance; it stays null
     * until onInitializeClient runs, which is why shouldHideModel checks for null.
     */
    private static ObscurClientStore STORE;

    /** мс между повторами запроса синка до ответа сервера. */
    private static final long SYNC_RETRY_MS = 2000L;
    /** мс после входа, в течение которых повторяем запрос при отсутствии ответа. */
    private static final long SYNC_WINDOW_MS = 20000L;

    /**
     * End of the retry window in epoch milliseconds. At 0 the tick check now >= syncDeadlineMs is
     * true at once, so no retries run before a join or after a disconnect.
     */
    private long syncDeadlineMs = 0L;
    private long lastSyncReqMs = 0L;
    private ObscurPacketManager packets;

    public static boolean shouldHideModel(UUID id) {
        ObscurClientStore s = STORE;
        return s != null && s.shouldHideModel(id);
    }

    public static ObscurClientStore store() { return STORE; }

    @Override
    public void onInitializeClient() {
        STORE = new ObscurClientStore();

        ObscurPayloads.registerAll();
        packets = new ObscurPacketManager(STORE);
        packets.register();

        ObscurRenderer renderer = new ObscurRenderer(STORE);
        renderer.register();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) ->
                ObscurDebugCommand.register(dispatcher, STORE));

        // Запрос синка при входе и повтор каждые SYNC_RETRY_MS в пределах SYNC_WINDOW_MS,
        // пока сервер не ответит.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            // Clearing the answered flag first lets the tick retry loop run again for the new
            // session.
            if (packets != null) packets.resetSyncFlag();
            long now = System.currentTimeMillis();
            syncDeadlineMs = now + SYNC_WINDOW_MS;
            lastSyncReqMs = now;
            ObscurSender.requestSync();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null || packets == null) return;
            if (packets.hasServerAnswered()) return;
            long now = System.currentTimeMillis();
            if (now >= syncDeadlineMs) return;
            // Example: a join at t=0 sends the first request, then ticks resend at least 2000 ms
            // apart and stop when now reaches 20000 or the server answers. That allows at most
            // nine retries after the join request.
            if (now - lastSyncReqMs < SYNC_RETRY_MS) return;
            lastSyncReqMs = now;
            ObscurSender.requestSync();
        });

        // При отключении чистим всё: состояния наложений, флаг синка и GL-ресурсы рендера.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // Reset right away, outside the deferred task, so the tick loop stops retrying on the
            // very next tick.
            syncDeadlineMs = 0L;
            // The cleanup is not run inside the callback but passed to execute on the object
            // returned by class_310.method_1551().
            class_310.method_1551().execute(() -> {
                if (STORE != null) STORE.clearAll();
                if (packets != null) packets.resetSyncFlag();
                ObscurRenderer r = ObscurRenderer.get();
                if (r != null) r.destroy(); // GL-ресурсы в нулевое состояние на дисконнект
                LOGGER.info("[obscur] disconnected, state + GL cleared");
            });
        });

        LOGGER.info("VotiveObscur client initialized");
    }
}
