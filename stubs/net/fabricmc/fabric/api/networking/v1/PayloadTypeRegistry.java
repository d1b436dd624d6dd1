// Stand-in for the host (Fabric), written from the mod's calls; not shipped in the jar.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Payload id to codec, one registry per direction. */
public interface PayloadTypeRegistry {
    static PayloadTypeRegistry playS2C() { return Registry.S2C; }
    static PayloadTypeRegistry playC2S() { return Registry.C2S; }

    <T extends class_8710> class_8710.class_9155<class_2540, T> register(class_8710.class_9154<T> id,
                                                                       class_9139<class_2540, T> codec);

    /** The codec registered for id; an unregistered id fails, as in the game. */
    <T extends class_8710> class_9139<class_2540, T> codec(class_2960 id);

    final class Registry implements PayloadTypeRegistry {
        private static final Registry S2C = new Registry("S2C");
        private static final Registry C2S = new Registry("C2S");

        private final String side;
        private final Map<class_2960, class_9139<class_2540, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

        private Registry(String side) { this.side = side; }

        @Override
        public <T extends class_8710> class_8710.class_9155<class_2540, T> register(class_8710.class_9154<T> id,
                                                                                  class_9139<class_2540, T> codec) {
            // Registering an id a second time silently replaces its codec in this stub, unlike
            // Fabric, which throws IllegalArgumentException for an id already registered.
            codecs.put(id.id(), codec);
            return new class_8710.class_9155<>(id, codec);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends class_8710> class_9139<class_2540, T> codec(class_2960 id) {
            class_9139<class_2540, ? extends class_8710> c = codecs.get(id);
            if (c == null) throw new IllegalArgumentException("Unknown " + side + " payload type " + id);
            return (class_9139<class_2540, T>) c;
        }
    }
}
