// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

/** The connection to the server; what it sends goes to the server side of the host. */
public class class_634 {
    /** The server side of the host. */
    public interface Server {
        void payload(class_2960 id, byte[] body);

        void command(String command);
    }

    private final Server server;

    public class_634(Server server) { this.server = server; }

    /** Sends a chat command (without the slash) to the server. */
    public void method_45730(String command) { server.command(command); }

    public void sendPayload(class_2960 id, byte[] body) { server.payload(id, body); }
}
