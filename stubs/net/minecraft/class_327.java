// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** Text renderer: every visible character is 6 pixels wide; § codes take no room. */
public class class_327 {
    public int method_27525(class_5348 text) {
        return text.string().replaceAll("§.", "").length() * 6;
    }
}
