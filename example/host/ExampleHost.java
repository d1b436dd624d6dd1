// Example host, not shipped in the jar: plays Minecraft's and the server's part for the mod on the
// stand-ins in stubs/, one typed line at a time. Start: xvfb-run -a mvn -q compile exec:java
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import ignis.obscur.data.ObscurParamKeys;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class ExampleHost {
    /**
     * Size of the hidden window and of the main framebuffer. framebufferImage reads exactly W × H
     * pixels and frame uses W/H (854/480 ≈ 1.78) as the aspect ratio, so all three change
     * together.
     */
    static final int W = 854, H = 480;
    /**
     * Printed once at start and again after any line that line() cannot read.
     */
    static final String USAGE = "lines: /<command> | tab <partial command> | player <name> <x> <y> <z>"
            + " | set <name> <preset> [key=value ...] | clear <name> | snapshot [<name>=<preset> ...] | gui <name>"
            + " | frames <n> [file.png] | view first|third | screen | type <text> | click <label>"
            + " | slide <key> <value> | close | disconnect | join";

    public final class_310 client;
    /**
     * Filled by the command registration callback run in the constructor. Tab lines ask it for
     * suggestions, and lines starting with "/" are executed on it with source.
     */
    public final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    /** What the server side received, as it reads it. */
    public final List<String> server = new ArrayList<>();
    /** The feedback lines the player was shown. */
    public final List<String> feedback = new ArrayList<>();
    private final PrintStream out;
    /**
     * Feedback sink handed to every command: it strips formatting codes, records the text in
     * feedback and prints it as a chat line.
     */
    private final FabricClientCommandSource source;
    /**
     * Called by the network handler for outgoing traffic. Payloads are turned into readable text
     * by readC2S and commands get their "/" back; both end in toServer, which appends to server
     * and prints the line.
     */
    private final class_634.Server serverSide = new class_634.Server() {
        @Override public void payload(class_2960 id, byte[] body) { toServer(readC2S(id, body)); }
        @Override public void command(String command) { toServer("/" + command); }
    };

    /**
     * Order matters here. The GL context must be current before GL.createCapabilities, and the
     * client needs the window and framebuffer. The entrypoint runs before the command callback and
     * JOIN are invoked, so listeners it registered are in place when they fire. runTasks then
     * drains whatever those listeners queued.
     */
    public ExampleHost(PrintStream out) throws Exception {
        this.out = out;
        this.source = msg -> { feedback.add(plain(msg.string())); say("chat: " + plain(msg.string())); };
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(W, H, "obscur", 0L, 0L);
        // A zero handle means GLFW could not create a window with a 3.2 core-profile context.
        if (window == 0L) throw new IllegalStateException("no GL 3.2 window");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        client = new class_310(new class_1041(window, W, H), new class_276(W, H));
        client.field_1690.perspective = class_5498.THIRD_PERSON_FRONT;

        // As Fabric does: the class named by the client entrypoint of fabric.mod.json.
        String json = new String(ExampleHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")
                .readAllBytes(), StandardCharsets.UTF_8);
        // Captures the first string in the "client" array, e.g. "client": ["a.b.Init", "c.D"]
        // gives a.b.Init; later entries are not loaded.
        Matcher m = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
        if (!m.find()) throw new IllegalStateException("fabric.mod.json names no client entrypoint");
        ((ClientModInitializer) Class.forName(m.group(1)).getDeclaredConstructor().newInstance()).onInitializeClient();

        // Runs every registered command callback against commands, with null as the second
        // argument.
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, null);
        join();
        client.runTasks();
    }

    /** Connects: a new world holding Dev at 0 64 0, then JOIN. */
    private void join() {
        // Each join builds a fresh handler wired to serverSide, a fresh world and a fresh Dev, so
        // nothing from before a disconnect survives. Dev goes into the world's players map under
        // its own UUID, the same map player() adds others to.
        client.networkHandler = new class_634(serverSide);
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(uuid("Dev"));
        client.field_1687.players.put(client.field_1724.method_5667(), client.field_1724);
        client.field_1724.moveTo(0, 64, 0);
        // JOIN fires last, once world and player exist, with ClientPlayNetworking::send passed as
        // the sender.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, ClientPlayNetworking::send, client);
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(System.out);
        host.say(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines are skipped, and every other line is echoed with
        // "> " before it runs.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.say("> " + line);
            host.line(line);
        }
        System.exit(0);
    }

    /** The names the host has given a UUID, for printing what the server reads. */
    private static final Map<UUID, String> NAMES = new ConcurrentHashMap<>();

    public static UUID uuid(String name) {
        // Name-based UUID from the UTF-8 bytes, so a name always maps to the same id, e.g. "Dev"
        // here and in the tests. Recording it lets readC2S print the name instead of the id.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        NAMES.put(id, name);
        return id;
    }

    /**
     * Drops each "§" together with the character after it, e.g. "§aHi§r" becomes "Hi".
     */
    static String plain(String s) { return s.replaceAll("§.", ""); }

    void say(String s) { out.println(s); }

    private void toServer(String s) {
        server.add(s);
        say("server <- " + s);
    }

    /** Runs one typed line, then the tasks it queued on the client. */
    public void line(String line) throws IOException {
        // a holds the whitespace-separated tokens. rest is the line after the first token and one
        // whitespace character, so inner spaces survive: "click Apply all" gives rest "Apply all",
        // and "type  x" gives " x".
        String[] a = line.trim().split("\\s+");
        String rest = line.replaceFirst("^\\s*\\S+\\s?", "");
        try {
            switch (a[0]) {
                case "tab" -> {
                    try {
                        // A leading "/" is dropped, so "tab /obscurdebug " and "tab obscurdebug "
                        // ask the same thing.
                        say("suggestions: " + String.join(" ", commands.suggest(rest.replaceFirst("^/", ""), source)));
                    } catch (CommandSyntaxException e) {
                        say("suggestions: none (" + e.getMessage() + ")");
                    }
                }
                // Missing coordinates throw ArrayIndexOutOfBoundsException and bad numbers
                // NumberFormatException; both are caught below.
                case "player" -> player(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                // Body: target UUID, preset, pair count, then each key and float. Every token
                // after the preset must be key=value, e.g. "set Dev umbral size=2" writes count 1
                // and size 2.0. A token without "=" throws before anything is delivered.
                case "set" -> fromServer("set", o -> {
                    o.writeUTF(uuid(a[1]).toString());
                    o.writeUTF(a[2]);
                    o.writeInt(a.length - 3);
                    for (int i = 3; i < a.length; i++) {
                        String[] kv = a[i].split("=", 2);
                        o.writeUTF(kv[0]);
                        o.writeFloat(Float.parseFloat(kv[1]));
                    }
                });
                case "clear" -> fromServer("clear", o -> o.writeUTF(uuid(a[1]).toString()));
                // Body: entry count, then for each name=preset token the UUID, the preset and an
                // override count of zero.
                case "snapshot" -> fromServer("snapshot", o -> {
                    o.writeInt(a.length - 1);
                    for (int i = 1; i < a.length; i++) {
                        String[] np = a[i].split("=", 2);
                        o.writeUTF(uuid(np[0]).toString());
                        o.writeUTF(np[1]);
                        o.writeInt(0);
                    }
                });
                // Body: target UUID, then the name itself as the second string.
                case "gui" -> fromServer("open_gui", o -> { o.writeUTF(uuid(a[1]).toString()); o.writeUTF(a[1]); });
                case "frames" -> frames(Integer.parseInt(a[1]), a.length > 2 ? new File(a[2]) : null);
                case "view" -> client.field_1690.perspective = switch (a[1]) {
                    case "first" -> class_5498.FIRST_PERSON;
                    case "third" -> class_5498.THIRD_PERSON_FRONT;
                    default -> throw new IllegalArgumentException(a[1]);
                };
                case "screen" -> printScreen();
                case "type" -> {
                    // Clicks the centre of the first class_342 child, then hands each character of
                    // rest to whatever screen is open at that moment.
                    class_339 field = screen().children.stream().filter(w -> w instanceof class_342).findFirst().orElseThrow();
                    click(field.x + field.width / 2.0, field.y + field.height / 2.0);
                    for (char c : rest.toCharArray()) screen().charTyped(c);
                }
                case "click" -> {
                    // The plain label must equal rest exactly; no match throws
                    // NoSuchElementException, which is reported below.
                    class_339 w = screen().children.stream().filter(b -> plain(b.getMessage().string()).equals(rest))
                            .findFirst().orElseThrow();
                    click(w.x + w.width / 2.0, w.y + w.height / 2.0);
                }
                case "slide" -> slide(a[1], Float.parseFloat(a[2]));
                case "close" -> screen().method_25419();
                case "disconnect" -> {
                    // DISCONNECT fires while the handler and world are still set. Clearing them
                    // afterwards makes player() refuse and makes frame() return right after its
                    // clear, until join runs again.
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.networkHandler, client);
                    client.networkHandler = null;
                    client.field_1687 = null;
                    client.field_1724 = null;
                }
                case "join" -> join();
                default -> {
                    // Anything else must be a command; a syntax error is recorded and printed as
                    // feedback.
                    if (!line.startsWith("/")) throw new IllegalArgumentException(a[0]);
                    try {
                        commands.execute(line.substring(1), source);
                    } catch (CommandSyntaxException e) {
                        feedback.add(e.getMessage());
                        say("chat: " + e.getMessage());
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException | java.util.NoSuchElementException e) {
            say("cannot read that line (" + e.getMessage() + "); " + USAGE);
        }
        // Runs even after a caught error, so tasks queued by a partly handled line are not left
        // for the next one.
        client.runTasks();
    }

    private void player(String name, double x, double y, double z) {
        if (client.field_1687 == null) throw new IllegalArgumentException("not in a world");
        // Reuses the entry for a known UUID, Dev included, and creates a class_742 only for a new
        // name.
        class_742 p = client.field_1687.players.computeIfAbsent(uuid(name), class_742::new);
        p.moveTo(x, y, z);
        say("player " + name + " at " + x + " " + y + " " + z);
    }

    interface Body { void write(DataOutputStream o) throws IOException; }

    /** The server sends obscur:path with this body. */
    private void fromServer(String path, Body body) throws IOException {
        // The whole body is written to memory first, so a body that throws delivers nothing;
        // line() then drains the tasks queued on receipt.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream o = new DataOutputStream(bytes)) { body.write(o); }
        ClientPlayNetworking.receive(class_2960.method_60655("obscur", path), bytes.toByteArray());
    }

    private String readC2S(class_2960 id, byte[] body) {
        // Decodes the two known ids into readable text, e.g. a c2s_param body for Dev with one
        // pair prints "c2s_param Dev size=2.0". Other ids print only their byte count, and a short
        // body's EOFException is rethrown unchecked.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(body))) {
            switch (id.toString()) {
                case "obscur:c2s_request_sync": return "request_sync";
                case "obscur:c2s_param": {
                    UUID target = UUID.fromString(in.readUTF());
                    StringBuilder s = new StringBuilder("c2s_param " + NAMES.getOrDefault(target, target.toString()));
                    for (int n = in.readInt(); n > 0; n--) s.append(' ').append(in.readUTF()).append('=').append(in.readFloat());
                    return s.toString();
                }
                default: return id + " (" + body.length + " bytes)";
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** n frames at 60 a second, each as the game runs one. */
    public void frames(int n, File png) throws IOException {
        // Each frame gets a 16,666,667 ns budget and the remainder is slept, split into
        // milliseconds and nanoseconds: 5,250,000 ns left sleeps 5 ms plus 250,000 ns. An
        // interrupt returns at once and saves no image.
        for (int i = 0; i < n; i++) {
            long start = System.nanoTime();
            frame();
            long left = 16_666_667L - (System.nanoTime() - start);
            if (left > 0) {
                try { Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L)); } catch (InterruptedException e) { return; }
            }
        }
        if (png != null) {
            ImageIO.write(framebufferImage(), "png", png);
            say("saved " + png);
        }
    }

    /**
     * One frame runs in this order: end-of-tick listeners, queued tasks, the open screen's
     * method_25393, method_1235(true), then the colour and depth clear. With no world the frame
     * ends there, before any world render event.
     */
    void frame() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.runTasks();
        if (client.currentScreen != null) client.currentScreen.method_25393();
        client.method_1522().method_1235(true);
        GL11.glClearColor(0.62f, 0.76f, 0.96f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (client.field_1687 == null) return;

        // First person: at Dev's eyes, looking where Dev faces. Third: 4 blocks in front, looking back.
        class_746 dev = client.field_1724;
        // Yaw in degrees becomes a forward vector (-sin, cos), so 90 gives (-1, 0), facing -X. The
        // eye sits 1.62 above the feet.
        double yaw = Math.toRadians(dev.field_6283), fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double ex = dev.method_23317(), ey = dev.method_23318() + 1.62, ez = dev.method_23321();
        boolean first = client.field_1690.method_31044().method_31034();
        // Third person puts the camera 4 blocks along that forward vector, in front of the player.
        class_243 cam = first ? new class_243(ex, ey, ez) : new class_243(ex + fx * 4, ey, ez + fz * 4);
        // The view matrix looks from the origin, while the camera position goes separately into
        // class_4184. Third person aims back at a point 1 above the feet, which is 0.62 below eye
        // height.
        Matrix4f view = first
                ? new Matrix4f().lookAt(0, 0, 0, (float) fx, 0, (float) fz, 0, 1, 0)
                : new Matrix4f().lookAt(0, 0, 0, (float) -fx * 4, (float) (dev.method_23318() + 1 - ey), (float) -fz * 4, 0, 1, 0);
        // 70° vertical field of view, W/H aspect, near plane 0.05 and far plane 512.
        Matrix4f proj = new Matrix4f().perspective((float) Math.toRadians(70), (float) W / H, 0.05f, 512f);
        // The tick counter returns 1 for either argument. Listeners of AFTER_TRANSLUCENT run
        // before those of END.
        WorldRenderContext ctx = new RenderContext(ignoreFreeze -> 1f, new class_4184(cam), view, proj);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        WorldRenderEvents.END.invoker().onEnd(ctx);
    }

    /** What Fabric hands the world render events. */
    private record RenderContext(class_9779 tickCounter, class_4184 camera, Matrix4f positionMatrix,
                                 Matrix4f projectionMatrix) implements WorldRenderContext {}

    /** The main framebuffer as an image, top row first. */
    public BufferedImage framebufferImage() {
        // method_1235(false) runs before glReadPixels. GL rows start at the bottom, so image row y
        // takes GL row H-1-y (row 0 reads row 479), and alpha is dropped.
        client.method_1522().method_1235(false);
        ByteBuffer px = BufferUtils.createByteBuffer(W * H * 4);
        GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) {
            int i = ((H - 1 - y) * W + x) * 4;
            img.setRGB(x, y, (px.get(i) & 0xFF) << 16 | (px.get(i + 1) & 0xFF) << 8 | (px.get(i + 2) & 0xFF));
        }
        return img;
    }

    private class_437 screen() {
        // Throws IllegalArgumentException so that line() reports a missing screen instead of
        // failing.
        if (client.currentScreen == null) throw new IllegalArgumentException("no screen is open");
        return client.currentScreen;
    }

    /** What the open screen draws: its fills, then its texts in drawing order. */
    public List<String> printScreen() {
        class_332 ctx = new class_332();
        // Draws into a fresh class_332 with the mouse at -1, -1 and a delta of 0. The returned
        // texts have their formatting codes stripped.
        screen().method_25394(ctx, -1, -1, 0f);
        ctx.fills.forEach(f -> say("  " + f));
        List<String> texts = ctx.texts.stream().map(ExampleHost::plain).toList();
        texts.forEach(t -> say("  " + t));
        return texts;
    }

    /** A press, then the release, which goes to whatever screen is open by then (none, if the press closed it). */
    private void click(double x, double y) {
        screen().mouseClicked(x, y, 0);
        if (client.currentScreen != null) client.currentScreen.method_25406(x, y, 0);
    }

    /** Presses on the slider at the value's place, drags there, and lets go. */
    private void slide(String key, float value) {
        class_339 s = screen().children.stream().filter(w -> plain(w.getMessage().string()).startsWith(key + ": "))
                .findFirst().orElseThrow();
        ObscurParamKeys.Range r = ObscurParamKeys.KEYS.get(key);
        // Maps the value onto the track, inset 4 pixels from each edge, at mid-height. For a range
        // of 0..4, width 150 and value 1 this gives s.x + 4 + 0.25 × 142 = s.x + 39.5.
        double x = s.x + 4 + (value - r.min()) / (r.max() - r.min()) * (s.width - 8), y = s.y + s.height / 2.0;
        screen().mouseClicked(x, y, 0);
        screen().mouseDragged(x, y, 0);
        screen().method_25406(x, y, 0);
        say("slider " + plain(s.getMessage().string()));
    }
}
