// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** A one-line text field; shows its placeholder while empty. */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder = class_2561.method_43473();

    public class_342(class_327 renderer, int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public String method_1882() { return text; }

    @Override
    public void charTyped(char c) {
        if (text.length() < maxLength) text += c;
    }

    @Override
    public void render(class_332 ctx, class_327 renderer) {
        ctx.method_27535(renderer, text.isEmpty() ? placeholder : class_2561.method_43470(text), x + 4, y + 4, 0xFFE0E0E0);
    }
}
