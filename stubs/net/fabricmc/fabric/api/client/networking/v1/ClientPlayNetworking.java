// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }

    /** False, and the handler is not taken, where the id already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** Encodes the payload with its registered C2S codec and hands the bytes to the server. */
    public static void send(class_8710 payload) {
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_2960 id = payload.method_56479().id();
        ByteBuf raw = Unpooled.buffer();
        PayloadTypeRegistry.playC2S().<class_8710>codec(id).encode(new class_2540(raw), payload);
        connection.sendPayload(id, ByteBufUtil.getBytes(raw));
    }

    /** Host side: a packet from the server, decoded with its S2C codec and given to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, byte[] body) {
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(id).decode(new class_2540(Unpooled.wrappedBuffer(body)));
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, class_310::method_1551);
    }
}
