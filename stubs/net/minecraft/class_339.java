// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A widget of a screen: a box with a label, answering the mouse and keyboard. */
public abstract class class_339 implements class_364 {
    public final int x, y, width, height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 getMessage() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    public boolean contains(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void mouseClicked(double mx, double my) {}
    public void mouseDragged(double mx, double my) {}
    public void charTyped(char c) {}

    public void render(class_332 ctx, class_327 renderer) {
        ctx.method_27535(renderer, message, x + 4, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
