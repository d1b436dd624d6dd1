package ignis.obscur;

import host.ExampleHost;

import ignis.obscur.data.ObscurClientState;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_5498;

/** One example host per test JVM (the mod initialises once, as in the game), reset before each test. */
final class Host {
    private static ExampleHost host;

    private Host() {}

    static ExampleHost fresh() throws Exception {
        if (host == null) host = new ExampleHost(new PrintStream(OutputStream.nullOutputStream()));
        host.client.method_1507(null);
        if (host.client.networkHandler == null) host.line("join");
        VotiveObscurMod.store().clearAll();
        host.client.field_1690.perspective = class_5498.THIRD_PERSON_FRONT;
        host.server.clear();
        host.feedback.clear();
        return host;
    }

    static ObscurClientState state(String name) {
        return VotiveObscurMod.store().get(ExampleHost.uuid(name));
    }

    /** What the server received, less the sync requests that the join retries send meanwhile. */
    static java.util.List<String> sent() {
        return host.server.stream().filter(s -> !s.equals("request_sync")).toList();
    }

    static class_437 screen() {
        return host.client.currentScreen;
    }

    static class_339 widget(String labelStart) {
        return screen().children.stream().filter(w -> w.getMessage().string().startsWith(labelStart)).findFirst().orElseThrow();
    }
}
