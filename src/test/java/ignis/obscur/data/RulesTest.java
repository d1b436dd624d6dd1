/*
 * Unit checks of the data classes, run with no host: preset lookup, the order in which a
 * parameter's value is chosen, key clamping, and the reveal fade, model hiding and capped motion
 * drag of ObscurClientState.
 */
package ignis.obscur.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules that the packets, the command, the Studio and the renderer rest on. */
class RulesTest {

    @Test
    void presetLookupIgnoresCaseTakesAliasesAndFallsBackToUmbral() {
        assertEquals("apocrypha", ObscurPreset.get("APOCRYPHA").id);
        assertEquals("druidemon", ObscurPreset.get("druid").id);
        // Both an unknown id and null give the DEFAULT instance itself.
        assertSame(ObscurPreset.DEFAULT, ObscurPreset.get("nope"));
        assertSame(ObscurPreset.DEFAULT, ObscurPreset.get(null));
        assertArrayEquals(new float[]{154 / 255f, 107 / 255f, 1f}, ObscurPreset.DEFAULT.chromaColor);
    }

    @Test
    void effectiveValueIsTheOverrideThenThePresetThenTheKeyDefault() {
        ObscurClientState st = new ObscurClientState(UUID.randomUUID(), true, ObscurPreset.get("voidrift"));
        st.setOverrides(Map.of("chroma", 0.5f));
        assertEquals(0.5f, st.effective("chroma"));
        // A key without an override comes from the preset or, failing that, from the key default;
        // an unknown key gives 1.
        assertEquals(0.34f, st.effective("vortex"));
        assertEquals(0.18f, st.effective("trail"));
        assertEquals(1f, st.effective("unknown"));
    }

    @Test
    void paramKeysClampInclusivelyAndIgnoreCase() {
        assertTrue(ObscurParamKeys.isValid("SIZE"));
        assertEquals(3f, ObscurParamKeys.clamp("Size", 5f));
        assertEquals(-0.3f, ObscurParamKeys.clamp("rise", -0.3f));
        assertEquals(7f, ObscurParamKeys.clamp("bogus", 7f));
    }

    @Test
    void revealFadesInAndOutAndTheStateIsDoneOnlyWhenFaded() {
        ObscurClientState st = new ObscurClientState(null, true, null);
        st.tick(0.05f);
        // A 0.05 s tick lifts reveal by 0.1, which is a rate of 2 per second.
        assertEquals(0.1f, st.reveal, 1e-6f);
        st.active = false;
        assertFalse(st.isDone());
        // The state counts as done only once the remaining 0.1 has faded, and half a second of
        // tick covers that.
        st.tick(0.5f);
        assertTrue(st.isDone());
        assertFalse(st.isRendering());
    }

    @Test
    void modelIsHiddenOnlyPastTheThresholdWhileTheRenderPassSawIt() {
        ObscurClientState st = new ObscurClientState(null, true, null);
        st.reveal = 0.5f;
        st.visible = true;
        assertTrue(st.shouldHideModel());
        st.tick(0.01f);
        // After a 0.01 s tick the model shows again, even though reveal is still about 0.5.
        assertFalse(st.shouldHideModel());
    }

    @Test
    void dragIsCappedAndATeleportResetsIt() {
        ObscurClientState st = new ObscurClientState(null, true, null);
        st.updateMotion(0, 0, 0, 0f, 0.05f);
        for (int i = 1; i <= 20; i++) st.updateMotion(i * 2.9, 0, 0, 0f, 0.05f);
        // Twenty steps of 2.9 per 0.05 s, or 58 per second, leave the drag vector at its cap of
        // length 2.5.
        assertEquals(2.5f, Math.hypot(st.dragX, Math.hypot(st.dragY, st.dragZ)), 1e-3);
        // A jump from 58 to 100 in one step counts as a teleport and zeroes the drag.
        st.updateMotion(100, 0, 0, 0f, 0.05f);
        assertEquals(0f, st.dragX);
    }
}
