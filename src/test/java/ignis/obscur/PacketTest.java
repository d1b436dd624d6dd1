/*
 * Feeds obscur:* server packets to the client, well-formed ones through ExampleHost.line and
 * hand-built bytes through receive. Each test then checks the per-player state and the open
 * screen.
 */
package ignis.obscur;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import ignis.obscur.data.ObscurClientState;
import ignis.obscur.gui.ObscurStudioScreen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacketTest {
    private ExampleHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = Host.fresh();
    }

    @Test
    void setBindsThePresetAndReplacesOverrides() throws Exception {
        host.line("set Dev apocrypha size=2 grain=0.5");
        ObscurClientState st = Host.state("Dev");
        assertTrue(st.active);
        assertEquals("apocrypha", st.preset.id);
        assertEquals(Map.of("size", 2f, "grain", 0.5f), Map.copyOf(st.overrides));

        host.line("set Dev voidrift");
        // A second set updates the existing state object instead of replacing it.
        assertSame(st, Host.state("Dev"));
        assertEquals("voidrift", st.preset.id);
        assertTrue(st.overrides.isEmpty());
    }

    @Test
    void clearDeactivatesAndTheStateGoesOnceItsOutroHasPlayed() throws Exception {
        host.line("set Dev umbral");
        host.frames(20, null);
        host.line("clear Dev");
        ObscurClientState st = Host.state("Dev");
        assertFalse(st.active);
        // After 20 frames the reveal is past 0.3, and clear does not reset it, so the outro starts
        // from there.
        assertTrue(st.reveal > 0.3f);
        // Capped at 300 frames (5 s at 60 a second), so a state that never leaves fails the
        // assertion below instead of hanging.
        for (int i = 0; i < 300 && Host.state("Dev") != null; i++) host.frames(1, null);
        assertNull(Host.state("Dev"));
        // st is still held after the store dropped it, so its final reveal can be read.
        assertTrue(st.reveal <= ObscurClientState.EPS);
    }

    @Test
    void snapshotBindsWhatItListsAndDeactivatesTheRest() throws Exception {
        host.line("set Dev umbral");
        host.line("set Alex voidrift");
        host.line("snapshot Alex=apocrypha Steve=druidemon");
        // Dev, left out of the snapshot, is deactivated but still present, while Steve, never set
        // before, is created by it.
        assertFalse(Host.state("Dev").active);
        assertTrue(Host.state("Alex").active);
        assertEquals("apocrypha", Host.state("Alex").preset.id);
        assertEquals("druidemon", Host.state("Steve").preset.id);
    }

    @Test
    void openGuiOpensTheStudioForItsTarget() throws Exception {
        host.line("gui Alex");
        assertInstanceOf(ObscurStudioScreen.class, Host.screen());
        assertTrue(host.printScreen().contains("Обскур: Alex"));
    }

    @Test
    void truncatedOrMalformedPacketsChangeNothing() throws Exception {
        host.line("set Dev umbral size=2");
        String dev = ExampleHost.uuid("Dev").toString();
        // In turn: no pair count, a bad UUID, a count of 300 with no pairs, a clear with no UUID,
        // then two snapshots and an open_gui with no name.
        receive("set", o -> { o.writeUTF(dev); o.writeUTF("voidrift"); });
        receive("set", o -> { o.writeUTF("not-a-uuid"); o.writeUTF("voidrift"); o.writeInt(0); });
        receive("set", o -> { o.writeUTF(dev); o.writeUTF("voidrift"); o.writeInt(300); });
        receive("clear", o -> {});
        // The second entry is cut short: the first must not be applied either.
        receive("snapshot", o -> { o.writeInt(2); o.writeUTF(dev); o.writeUTF("apocrypha"); o.writeInt(0); o.writeUTF(dev); });
        // A negative entry count.
        receive("snapshot", o -> o.writeInt(-1));
        receive("open_gui", o -> o.writeUTF(dev));

        ObscurClientState st = Host.state("Dev");
        assertTrue(st.active);
        assertEquals("umbral", st.preset.id);
        assertEquals(Map.of("size", 2f), Map.copyOf(st.overrides));
        assertNull(Host.screen());
    }

    interface Body { void write(DataOutputStream o) throws IOException; }

    private void receive(String path, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream o = new DataOutputStream(bytes)) { body.write(o); }
        ClientPlayNetworking.receive(class_2960.method_60655("obscur", path), bytes.toByteArray());
        // Drains tasks queued on receipt before the test's assertions run.
        host.client.runTasks();
    }
}
