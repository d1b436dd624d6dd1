// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A packet buffer over a Netty ByteBuf. */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public int readableBytes() { return buf.readableBytes(); }

    public class_2540 method_52983(byte[] bytes) {
        buf.writeBytes(bytes);
        return this;
    }

    public class_2540 method_52979(byte[] into) {
        buf.readBytes(into);
        return this;
    }
}
