// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A slider: its value in [0, 1] follows the mouse across the track (4 px in from each end). */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int w, int h, class_2561 message, double value) {
        super(x, y, w, h, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void mouseClicked(double mx, double my) { setFromMouse(mx); }

    @Override
    public void mouseDragged(double mx, double my) { setFromMouse(mx); }

    private void setFromMouse(double mx) {
        double v = Math.max(0, Math.min(1, (mx - (x + 4)) / (width - 8)));
        if (v != field_22753) {
            field_22753 = v;
            method_25344();
        }
        method_25346();
    }
}
