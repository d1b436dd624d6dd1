/*
 * Checks when the client asks the server for a sync: once on join, then again each time 2 seconds
 * pass with frames running and no snapshot, and never after a disconnect, which also empties the
 * store. The 2100 ms sleeps push just past that interval.
 */
package ignis.obscur;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SyncTest {
    private ExampleHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = Host.fresh();
    }

    private long requests() {
        // Counts only the request_sync lines among everything the host's server received.
        return host.server.stream().filter(s -> s.equals("request_sync")).count();
    }

    @Test
    void requestsSyncOnJoinAndEvery2SecondsUntilASnapshotArrives() throws Exception {
        host.line("disconnect");
        host.line("join");
        assertEquals(1, requests());
        host.frames(2, null);
        // Frames alone, before 2 seconds have passed, send no retry.
        assertEquals(1, requests());
        Thread.sleep(2100);
        host.frames(1, null);
        assertEquals(2, requests());

        host.line("snapshot");
        Thread.sleep(2100);
        host.frames(1, null);
        assertEquals(2, requests());
    }

    @Test
    void disconnectEmptiesTheStoreAndARejoinAsksAgain() throws Exception {
        host.line("snapshot Dev=umbral");
        host.line("disconnect");
        assertTrue(VotiveObscurMod.store().isEmpty());
        Thread.sleep(2100);
        host.frames(1, null);
        assertEquals(0, requests());

        // The answer of the earlier session must not stop the retries on the new one.
        host.line("join");
        Thread.sleep(2100);
        host.frames(1, null);
        // The list holds one request on join and one retry, and nothing else was sent.
        assertEquals(List.of("request_sync", "request_sync"), host.server);
    }
}
