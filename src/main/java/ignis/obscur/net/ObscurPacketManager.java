/*
 * Receives the mod's server-to-client packets and either updates the client store or opens the
 * studio screen. register attaches one receiver per payload type. Each receiver copies the payload
 * bytes and defers the matching handle method to the client thread. Each handler decodes with
 * DataInputStream, touches the store only after the whole message has parsed, and logs rather than
 * throws on malformed input. Any snapshot raises serverAnswered, which callers can clear with
 * resetSyncFlag and poll with hasServerAnswered.
 */
package ignis.obscur.net;

import ignis.obscur.VotiveObscurMod;
import ignis.obscur.data.ObscurClientStore;
import ignis.obscur.gui.ObscurStudioScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class ObscurPacketManager {
    private final ObscurClientStore store;
    /**
     * Volatile because handleSnapshot writes it on the client thread while other threads may read
     * it. Only resetSyncFlag sets it back to false.
     */
    private volatile boolean serverAnswered = false;

    public ObscurPacketManager(ObscurClientStore store) {
        this.store = store;
    }

    public boolean hasServerAnswered() { return serverAnswered; }
    public void resetSyncFlag() { serverAnswered = false; }

    public void register() {
        ClientPlayNetworking.registerGlobalReceiver(ObscurPayloads.SetS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            // execute moves the handler off the networking thread onto the client thread. The byte
            // array is taken first so the lambda captures only the data.
            ctx.client().execute(() -> handleSet(data));
        });
        ClientPlayNetworking.registerGlobalReceiver(ObscurPayloads.ClearS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> handleClear(data));
        });
        ClientPlayNetworking.registerGlobalReceiver(ObscurPayloads.SnapshotS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> handleSnapshot(data));
        });
        // ── Studio GUI launch ──
        ClientPlayNetworking.registerGlobalReceiver(ObscurPayloads.OpenGuiS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> handleOpenGui(data));
        });
    }

    private void handleOpenGui(byte[] data) {
        // Layout is [UTF uuid][UTF name]. A malformed UUID string throws IllegalArgumentException
        // and a short buffer throws EOFException; both are only logged.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            UUID id = UUID.fromString(in.readUTF());
            String name = in.readUTF();
            class_310.method_1551()
                    .method_1507(new ObscurStudioScreen(id, name));
        } catch (IOException | IllegalArgumentException e) {
            VotiveObscurMod.LOGGER.error("[obscur] open_gui parse failed: {}", e.getMessage());
        }
    }

    private static Map<String, Float> readOverrides(DataInputStream in) throws IOException {
        int k = in.readInt();
        // The count is bounded before the map is sized, so k=3 gives capacity 6 and k=0 gives 4.
        // If a key repeats, its last value is kept.
        if (k < 0 || k > 256) throw new IOException("bad override count " + k);
        Map<String, Float> ov = new HashMap<>(Math.max(4, k * 2));
        for (int i = 0; i < k; i++) {
            String key = in.readUTF();
            float val = in.readFloat();
            ov.put(key, val);
        }
        return ov;
    }

    private void handleSet(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // Layout is [UTF uuid][UTF preset][overrides]. Any bytes after the overrides are
            // ignored.
            UUID id = UUID.fromString(in.readUTF());
            String preset = in.readUTF();
            Map<String, Float> ov = readOverrides(in);
            store.set(id, preset, ov);
            // A UUID string is 36 characters, so substring(0, 8) logs just its first group.
            VotiveObscurMod.LOGGER.info("[obscur] set {} → {} ({} overrides)", id.toString().substring(0, 8), preset, ov.size());
        } catch (IOException | IllegalArgumentException e) {
            VotiveObscurMod.LOGGER.error("[obscur] set parse failed: {}", e.getMessage());
        }
    }

    private void handleClear(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            UUID id = UUID.fromString(in.readUTF());
            store.clear(id);
            VotiveObscurMod.LOGGER.info("[obscur] clear {}", id.toString().substring(0, 8));
        } catch (IOException | IllegalArgumentException e) {
            VotiveObscurMod.LOGGER.error("[obscur] clear parse failed: {}", e.getMessage());
        }
    }

    private void handleSnapshot(byte[] data) {
        // This is set before parsing, so a snapshot that fails to parse still counts as an answer.
        serverAnswered = true;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int n = in.readInt();
            // Layout is [int n][n × (UTF uuid, UTF preset, overrides)]. n is capped at 4096 before
            // the map is sized.
            if (n < 0 || n > 4096) throw new IOException("bad snapshot count " + n);
            Map<UUID, ObscurClientStore.Entry> snap = new HashMap<>(Math.max(4, n * 2));
            for (int i = 0; i < n; i++) {
                UUID id = UUID.fromString(in.readUTF());
                String preset = in.readUTF();
                Map<String, Float> ov = readOverrides(in);
                // A repeated UUID replaces the earlier entry.
                snap.put(id, new ObscurClientStore.Entry(preset, ov));
            }
            // applySnapshot runs only after all n entries have decoded, so a failure anywhere
            // above leaves the store untouched by this message.
            store.applySnapshot(snap);
            VotiveObscurMod.LOGGER.info("[obscur] snapshot: {} player(s)", n);
        } catch (IOException | IllegalArgumentException e) {
            VotiveObscurMod.LOGGER.error("[obscur] snapshot parse failed: {}", e.getMessage());
        }
    }
}
