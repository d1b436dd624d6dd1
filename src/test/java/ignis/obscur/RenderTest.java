/*
 * Counts dark pixels in the read-back framebuffer to tell whether a cloud was drawn, checks that
 * model hiding follows the cloud's lifetime, and checks the GL state that SceneDepth.capture
 * leaves behind.
 */
package ignis.obscur;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import ignis.obscur.render.SceneDepth;

import java.awt.image.BufferedImage;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Frames drawn through the mod's own registered world-render events, on a real GL context. */
class RenderTest {
    private ExampleHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = Host.fresh();
    }

    private int cloudPixels() {
        BufferedImage img = host.framebufferImage();
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) {
            int p = img.getRGB(x, y);
            // A pixel counts when R+G+B < 150. The sky clear colour (0.62, 0.76, 0.96) reads back
            // as about 158+194+245 = 597, so only dark drawing counts.
            if ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255) < 150) n++;
        }
        return n;
    }

    private void playOutro(String name) throws Exception {
        host.line("clear " + name);
        for (int i = 0; i < 300 && Host.state(name) != null; i++) host.frames(1, null);
        // One more frame after the state is gone, so the image read next holds no cloud.
        host.frames(1, null);
    }

    @Test
    void aBoundPlayerIsDrawnAsACloudUntilItsOutroEnds() throws Exception {
        // Turned to face -X, so the camera in front of it looks along +X.
        host.client.field_1724.field_6283 = host.client.field_1724.field_6220 = 90f;
        host.line("set Dev umbral");
        host.frames(40, null);
        // More than 5000 of the 409,920 pixels (854 × 480).
        assertTrue(cloudPixels() > 5000);
        playOutro("Dev");
        assertEquals(0, cloudPixels());
    }

    @Test
    void theOwnCloudIsNearlyClearInFirstPerson() throws Exception {
        host.line("set Dev umbral");
        host.frames(40, null);
        host.line("view first");
        host.frames(1, null);
        // In first person, the player's own cloud must darken fewer than 500 pixels.
        assertTrue(cloudPixels() < 500);
    }

    @Test
    void theModelIsHiddenUnderTheCloudAndShownAfterTheOutro() throws Exception {
        UUID dev = ExampleHost.uuid("Dev");
        assertFalse(VotiveObscurMod.shouldHideModel(dev));
        host.line("set Dev umbral");
        host.frames(30, null);
        assertTrue(VotiveObscurMod.shouldHideModel(dev));
        playOutro("Dev");
        assertFalse(VotiveObscurMod.shouldHideModel(dev));
    }

    @Test
    void aDepthCaptureLeavesDepthTestAndBlendOffWhereTheyWereOff() {
        SceneDepth depth = new SceneDepth();
        host.client.method_1522().method_1235(true);
        // Both are switched off after method_1235(true), so capture must restore the off state,
        // not force them on.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        assertTrue(depth.capture());
        assertFalse(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
        depth.destroy();
    }
}
