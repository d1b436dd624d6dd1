/*
 * Builds and sends the client-to-server payloads, logging instead of throwing when a send fails.
 */
package ignis.obscur.net;

import ignis.obscur.VotiveObscurMod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ObscurSender {
    private ObscurSender() {}

    public static void requestSync() {
        try {
            // The empty array makes rawCodec write no body bytes.
            ClientPlayNetworking.send(new ObscurPayloads.RequestSyncC2S(new byte[0]));
        } catch (Throwable t) {
            VotiveObscurMod.LOGGER.warn("[obscur] requestSync send fail: {}", t.getMessage());
        }
    }

    /** Send one or more param overrides for target. */
    public static void sendParams(UUID target, Map<String, Float> params) {
        // A null target, a null map or an empty map sends nothing.
        if (target == null || params == null || params.isEmpty()) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(baos)) {
            out.writeUTF(target.toString());
            // Layout is [UTF uuid][int N][N × (UTF key, float)], matching ParamC2S. For example,
            // two params give N=2 followed by two key/value pairs.
            out.writeInt(params.size());
            for (var e : params.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeFloat(e.getValue());
            }
        } catch (IOException e) { return; }
        try {
            ClientPlayNetworking.send(new ObscurPayloads.ParamC2S(baos.toByteArray()));
        } catch (Throwable t) {
            VotiveObscurMod.LOGGER.warn("[obscur] sendParams fail: {}", t.getMessage());
        }
    }
}
