/*
 * Boots the mod once against StandInServers that accept the code AB12CD, with one 72,000-tick
 * world and a 1200 s server count, and buffers events before any link exists. The three tests run
 * in their Order and share that one game, its printed output and its buffer files. The first
 * checks refused codes, the second links and waits for the held events to go up, and the third
 * reads the total on the pause button. Run alone or reordered, the later assertions lose what they
 * rely on.
 */
package com.quateren.playtime.client;

import static com.quateren.playtime.client.Game.await;
import static com.quateren.playtime.client.Game.play;
import static com.quateren.playtime.client.Game.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInServers;

/** Linking, the event sync and the backend's play time, against the stand-in servers. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LinkSyncTest {
    private static StandInServers servers;

    @BeforeAll
    static void start() throws Exception {
        servers = StandInServers.start(0, List.of("AB12CD"));
        String site = "http://127.0.0.1:" + servers.port();
        System.setProperty("minecraft.api.session.host", site);
        // One world of 1 h, and 20 min of server play that only the local count knows of.
        Game.boot(Game.dir("{\"api_endpoint\": \"" + site + "\", \"sync_interval_seconds\": 30,"
                + " \"server_playtime_seconds\": 1200}", 72_000));
        // The backfill, the session start and 499 distance windows (about 4 h) are buffered before linking.
        play("join", "move 0 0 0", "move 1 0 0", "tick 299398");
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    @Test
    @Order(1)
    void badCodesAreRefusedInPlainWords() throws Exception {
        // Four characters fail the local length check, so no link request reaches the server.
        assertTrue(play("say /wrapped link AB12").contains("[Error] Invalid install code. Expected 6 characters"));
        assertFalse(shown().contains("POST /api/link-installation"));
        // Six characters pass the local check, and lowercase is accepted, so this code is refused
        // by the server instead.
        play("say /wrapped link zz99zz");
        await(() -> shown().contains("[Chat] That code isn't valid. Generate a new one"), 10);
    }

    @Test
    @Order(2)
    void eventsBufferedBeforeLinkingWaitAndGoUpOnceLinked() throws Exception {
        // Before linking, the ingest is answered with 403 and the batch stays in the .sending
        // file.
        await(() -> shown().contains("POST /api/events/ingest -> 403"), 40);
        assertTrue(Files.exists(Game.sending()));
        // Kept to show that linking leaves the install token unchanged.
        String token = QuateRenClient.config.install_token;

        play("say /wrapped link ab12cd");
        await(() -> shown().contains("[Chat] Linked! Consent enabled."), 10);
        assertTrue(Game.config().get("consent_given").getAsBoolean());
        assertEquals(token, Game.config().get("install_token").getAsString());
        // A second use of the same code, in either case, is answered as already used.
        play("say /wrapped link AB12CD");
        await(() -> shown().contains("[Chat] That code has already been used."), 10);

        await(() -> shown().contains("POST /api/events/ingest -> 200"), 40);
        await(() -> !Files.exists(Game.sending()), 5);
        // 501 is the 1 backfill, the 1 session start and the 499 windows buffered at start.
        assertTrue(shown().contains("Synced 501 event(s) across 2 chunk(s) (backend accepted 501)"), shown());
    }

    @Test
    @Order(3)
    void theButtonShowsTheBackendTotalPlusLocalDistanceWindows() throws Exception {
        // 3600 s from the world's stats and 30 s a window, from the backend.
        await(() -> play("screen pause").contains("[Minecraft Wrapped · 5h 9m]"), 10);
        // With the menu closed, 600 more ticks close one more window: 3600 s + 499 × 30 s = 18,570
        // s shows as 5h 9m, and one more 30 s window makes 18,600 s, shown as 5h 10m.
        play("screen none", "move 1 0 0", "tick 600");
        assertTrue(play("screen pause").contains("[Minecraft Wrapped · 5h 10m]"));
    }
}
