// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: its widgets get the mouse (a press picks the widget under it, which then gets the
 * drags and keeps the keyboard focus) and are drawn over the background.
 */
public abstract class class_437 {
    public final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789, field_22790;
    public final class_327 field_22793 = new class_327();
    public final List<class_339> children = new ArrayList<>();
    private class_339 focused, dragging;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = dragging = null;
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_364> T method_37063(T widget) {
        children.add((class_339) widget);
        return widget;
    }

    public void method_25393() {}

    public boolean mouseClicked(double mx, double my, int button) {
        focused = dragging = null;
        for (class_339 w : children) {
            if (!w.contains(mx, my)) continue;
            focused = dragging = w;
            w.mouseClicked(mx, my);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button) {
        if (dragging == null) return false;
        dragging.mouseDragged(mx, my);
        return true;
    }

    public boolean method_25406(double mx, double my, int button) {
        boolean wasDragging = dragging != null;
        dragging = null;
        return wasDragging;
    }

    public boolean charTyped(char c) {
        if (focused == null) return false;
        focused.charTyped(c);
        return true;
    }

    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        method_25420(ctx, mx, my, delta);
        for (class_339 w : children) w.render(ctx, field_22793);
    }

    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }
}
