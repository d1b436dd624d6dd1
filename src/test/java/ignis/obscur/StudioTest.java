/*
 * Drives the Studio screen through the example host and checks what it sends. Slider drags are
 * held and sent as one value at the next screen tick, on mouse release or on close. A value equal
 * to the last one sent is dropped. Buttons send /obscur commands, and the template commands wait
 * for a typed name.
 */
package ignis.obscur;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import ignis.obscur.data.ObscurParamKeys;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StudioTest {
    private ExampleHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = Host.fresh();
        host.line("set Dev umbral");
        host.line("gui Dev");
    }

    /** Presses on a slider at the first value and drags through the others, without letting go. */
    private void drag(String key, float... values) {
        class_339 w = Host.widget(key + ": ");
        ObscurParamKeys.Range r = ObscurParamKeys.KEYS.get(key);
        class_437 s = Host.screen();
        for (int i = 0; i < values.length; i++) {
            // Maps a value linearly onto the track from w.x + 4 to w.x + width - 4. For example,
            // the middle of the range on a 100-wide slider lands at w.x + 4 + 0.5 * 92 = w.x + 50.
            double x = w.x + 4 + (values[i] - r.min()) / (r.max() - r.min()) * (w.width - 8);
            if (i == 0) s.mouseClicked(x, w.y + 5, 0);
            else s.mouseDragged(x, w.y + 5, 0);
        }
    }

    private static void assertParam(String sent, String key, float value) {
        // Expects lines such as c2s_param Dev size=2.0: the prefix is cut off and the rest is
        // split at = into key and value.
        String[] kv = sent.substring("c2s_param Dev ".length()).split("=");
        assertEquals(key, kv[0], sent);
        assertEquals(value, Float.parseFloat(kv[1]), 1e-4f, sent);
    }

    @Test
    void dragsWithinOneTickLeaveAsOneParam() {
        drag("size", 1.2f, 1.6f, 2f);
        assertTrue(Host.sent().isEmpty());
        // Nothing left during the drag. The tick then sends one line holding only the last value,
        // so 1.2 and 1.6 are never sent.
        Host.screen().method_25393();
        assertEquals(1, Host.sent().size());
        assertParam(Host.sent().get(0), "size", 2f);
    }

    @Test
    void releasingTheMouseAndClosingFlush() throws Exception {
        host.line("slide size 2");
        assertEquals(1, Host.sent().size());
        assertParam(Host.sent().get(0), "size", 2f);
        drag("grain", 0.5f);
        host.line("close");
        assertNull(Host.screen());
        assertEquals(2, Host.sent().size());
        assertParam(Host.sent().get(1), "grain", 0.5f);
    }

    @Test
    void aValueEqualToTheLastSentIsNotSentAgain() throws Exception {
        host.line("slide size 2");
        drag("size", 1.5f, 2f);
        // The release flushes the held 2. It equals the last sent 2, so it is dropped, and 1.5
        // never left because no tick came in between.
        Host.screen().method_25406(0, 0, 0);
        assertEquals(1, Host.sent().size());
    }

    @Test
    void presetAndOnOffButtonsSendTheirCommands() throws Exception {
        host.line("click voidrift");
        host.line("click ВКЛ/ВЫКЛ");
        host.line("click Reset");
        assertEquals(List.of("/obscur Dev voidrift", "/obscur Dev", "/obscur reset Dev"), Host.sent());
    }

    @Test
    void saveGiveAndDefaultNeedATemplateName() throws Exception {
        host.line("click Save");
        host.line("click Give");
        host.line("click Default");
        assertTrue(Host.sent().isEmpty());
        assertTrue(host.printScreen().contains("Впиши имя шаблона в поле сверху, потом Save/Give/Default"));

        host.line("type Gloom");
        host.line("click Save");
        host.line("click Give");
        host.line("click Default");
        // The typed name arrives lower-cased. The target comes after the name for save, before it
        // for give, and not at all for default.
        assertEquals(List.of("/obscur preset save gloom Dev", "/obscur give Dev gloom", "/obscur default gloom"), Host.sent());
    }

    @Test
    void slidersFollowAnOutsideChangeOfTheTarget() throws Exception {
        host.line("slide size 2");
        Thread.sleep(300);
        host.line("/obscurdebug param size 2.5");
        Host.screen().method_25393();
        // The expected label is built with the same String.format, so it matches whatever decimal
        // separator the default locale gives.
        assertEquals("size: " + String.format("%.2f", 2.5f), Host.widget("size: ").getMessage().string());
        // The change forgets the last sent values, so moving back to 2 is sent again.
        host.line("slide size 2");
        assertEquals(2, Host.sent().size());
    }
}
