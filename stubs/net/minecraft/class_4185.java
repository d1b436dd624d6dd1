// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A button: a click presses it. */
public class class_4185 extends class_339 {
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    private final class_4241 onPress;

    private class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /**
     * Presses on every call; in Minecraft the widget first checks that it is active and visible,
     * that the mouse button is valid and that the point lies over it.
     */
    @Override
    public void mouseClicked(double mx, double my) { onPress.onPress(this); }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, w = 150, h = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, w, h, message, onPress); }
    }
}
