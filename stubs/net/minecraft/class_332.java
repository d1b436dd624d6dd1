// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draw context: records the fills and the texts it is given, in order. */
public class class_332 {
    public final List<String> fills = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        texts.add(text.string());
        return x + renderer.method_27525(text);
    }
}
