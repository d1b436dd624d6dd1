/*
 * Drives the client command /obscurdebug through ExampleHost.line and checks Dev's
 * ObscurClientState and the feedback lines that result.
 */
package ignis.obscur;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import ignis.obscur.data.ObscurClientState;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DebugCommandTest {
    private ExampleHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = Host.fresh();
    }

    @Test
    void togglesTheOwnCloudOnAndOff() throws Exception {
        host.line("/obscurdebug");
        ObscurClientState st = Host.state("Dev");
        assertTrue(st.active);
        assertEquals("umbral", st.preset.id);
        host.line("/obscurdebug");
        assertFalse(st.active);
        // Each toggle adds exactly one feedback line, in order, and the state object read before
        // the second toggle is the one that became inactive.
        assertEquals(List.of("[obscur] обскур umbral (debug, локально)", "[obscur] обскур снят (debug)"), host.feedback);
    }

    @Test
    void resetClearsOnlyTheOverrides() throws Exception {
        host.line("set Dev voidrift size=2");
        host.line("/obscurdebug reset");
        ObscurClientState st = Host.state("Dev");
        assertTrue(st.overrides.isEmpty());
        // Reset leaves the binding itself alone: still active, still voidrift.
        assertTrue(st.active);
        assertEquals("voidrift", st.preset.id);
    }

    @Test
    void paramClampsToTheKeyRangeAndRefusesUnknownKeysAndValues() throws Exception {
        host.line("/obscurdebug param Size 5");
        host.line("/obscurdebug param sizen 2");
        host.line("/obscurdebug param bogus 1");
        host.line("/obscurdebug param size abc");
        ObscurClientState st = Host.state("Dev");
        assertTrue(st.active);
        // "Size 5" ends up as size=3 and "sizen 2" as sizen=4. The key name is matched regardless
        // of case, and each value is pulled into its key's range.
        assertEquals(Map.of("size", 3f, "sizen", 4f), Map.copyOf(st.overrides));
        assertEquals("Неизвестный параметр: bogus", host.feedback.get(2));
        // The unknown key and the unparsable value add no entry, only the third and fourth
        // feedback lines.
        assertTrue(host.feedback.get(3).startsWith("Invalid float 'abc'"), host.feedback.get(3));
    }

    @Test
    void presetNameKeepsParamsAndOffClears() throws Exception {
        host.line("/obscurdebug param grain 2");
        host.line("/obscurdebug apocrypha");
        ObscurClientState st = Host.state("Dev");
        assertEquals("apocrypha", st.preset.id);
        assertEquals(Map.of("grain", 2f), Map.copyOf(st.overrides));
        host.line("/obscurdebug OFF");
        assertFalse(st.active);
    }

    @Test
    void suggestsKeysAndPresets() throws Exception {
        // Suggestions keep the command's own order and are filtered by prefix; "V" still yields
        // voidrift, so the preset match ignores case.
        assertEquals(List.of("size", "speed", "spread", "smear", "sizen"), host.commands.suggest("obscurdebug param s", m -> {}));
        assertEquals(List.of("reset", "param", "off", "umbral", "apocrypha", "voidrift", "druidemon"),
                host.commands.suggest("obscurdebug ", m -> {}));
        assertEquals(List.of("voidrift"), host.commands.suggest("obscurdebug V", m -> {}));
    }
}
