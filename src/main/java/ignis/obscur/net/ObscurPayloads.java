/*
 * Defines the mod's custom play payloads and the codec they share. Every record wraps a byte array
 * and implements RawHolder, so rawCodec can copy that array to and from the packet buffer with no
 * framing. The field layout is left to ObscurPacketManager, which parses the server-to-client
 * bodies, and to ObscurSender, which builds the client-to-server ones. registerAll must run before
 * these types are sent or received, so that each ID is bound to its codec in the right direction.
 */
package ignis.obscur.net;

import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ObscurPayloads {
    private ObscurPayloads() {}

    /**
     * Namespace used for every payload ID built by id.
     */
    private static final String NS = "obscur";

    /** Marker — every custom payload exposes its received bytes here. */
    public interface RawHolder { byte[] data(); }

    /**
     * Builds a typed payload ID from NS and path; each record holds one as its static ID.
     */
    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655(NS, path));
    }

    /** Raw pass-through codec: write/read bytes verbatim (no length/VarInt added). */
    private static <T extends class_8710> class_9139<class_2540, T> rawCodec(
            Function<byte[], T> ctor) {
        // The encoder casts to RawHolder, which every record in this class implements.
        return class_9139.method_56438(
                (T payload, class_2540 buf) -> buf.method_52983(((RawHolder) payload).data()),
                (class_2540 buf) -> {
                    // The decoder takes every remaining readable byte as the body, so the packet's
                    // own boundary sets the message length. For example, an empty RequestSyncC2S
                    // decodes to a zero-length array.
                    byte[] b = new byte[buf.readableBytes()];
                    buf.method_52979(b);
                    return ctor.apply(b);
                });
    }

    // ── S2C records (server → this client) ──

    public record SetS2C(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<SetS2C> ID = id("set");
        public static final class_9139<class_2540, SetS2C> CODEC = rawCodec(SetS2C::new);
        /**
         * Each record returns its own static ID so that the matching codec and receiver are
         * chosen.
         */
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record ClearS2C(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<ClearS2C> ID = id("clear");
        public static final class_9139<class_2540, ClearS2C> CODEC = rawCodec(ClearS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record SnapshotS2C(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<SnapshotS2C> ID = id("snapshot");
        public static final class_9139<class_2540, SnapshotS2C> CODEC = rawCodec(SnapshotS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // ── C2S records (this client → server) ──

    public record RequestSyncC2S(byte[] data) implements class_8710, RawHolder {
        /**
         * Sent by ObscurSender.requestSync with an empty body.
         */
        public static final class_8710.class_9154<RequestSyncC2S> ID = id("c2s_request_sync");
        public static final class_9139<class_2540, RequestSyncC2S> CODEC = rawCodec(RequestSyncC2S::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: tells the client to open the Studio GUI for a target.
     * Payload: {@code [UTF targetUuid][UTF targetName]}.
     */
    public record OpenGuiS2C(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<OpenGuiS2C> ID = id("open_gui");
        public static final class_9139<class_2540, OpenGuiS2C> CODEC = rawCodec(OpenGuiS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S per-param update: [UTF targetUuid][int N][N × UTF key + f32 value]. */
    public record ParamC2S(byte[] data) implements class_8710, RawHolder {
        /**
         * Body is built by ObscurSender.sendParams.
         */
        public static final class_8710.class_9154<ParamC2S> ID = id("c2s_param");
        public static final class_9139<class_2540, ParamC2S> CODEC = rawCodec(ParamC2S::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Register all types in their direction. */
    public static void registerAll() {
        // These S2C registrations cover exactly the four types ObscurPacketManager.register
        // listens for.
        PayloadTypeRegistry.playS2C().register(SetS2C.ID, SetS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(ClearS2C.ID, ClearS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(SnapshotS2C.ID, SnapshotS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenGuiS2C.ID, OpenGuiS2C.CODEC);
        // The two C2S types are the ones ObscurSender sends.
        PayloadTypeRegistry.playC2S().register(RequestSyncC2S.ID, RequestSyncC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ParamC2S.ID, ParamC2S.CODEC);
    }
}
