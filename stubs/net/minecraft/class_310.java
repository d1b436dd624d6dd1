// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The game client: one per process, reached through method_1551. */
public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_634 networkHandler;
    public class_437 currentScreen;

    private final class_276 framebuffer;
    private final class_1041 window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(class_1041 window, class_276 framebuffer) {
        this.window = window;
        this.framebuffer = framebuffer;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Opens a screen, sized to the window and initialised; null closes the open one. */
    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.init(this, window.width(), window.height());
    }

    public class_634 method_1562() { return networkHandler; }
    public class_276 method_1522() { return framebuffer; }
    public class_1041 method_22683() { return window; }

    /** The entity the camera follows: the local player. */
    public class_1297 method_1560() { return field_1724; }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, as the client thread does between frames. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
