// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.UUID;

/** A player on the client: current and previous position, body and head yaw in degrees. */
public class class_742 extends class_1657 {
    private final UUID uuid;
    private double x, y, z;
    public double field_6014, field_6036, field_5969;
    public float field_6283, field_6220, field_6241, field_6259;

    public class_742(UUID uuid) { this.uuid = uuid; }

    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** Moves the player; the position it had becomes the previous one. */
    public void moveTo(double x, double y, double z) {
        field_6014 = this.x; field_6036 = this.y; field_5969 = this.z;
        this.x = x; this.y = y; this.z = z;
    }
}
