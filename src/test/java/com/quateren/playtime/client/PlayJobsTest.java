/*
 * Boots the mod once with two worlds of 72,000 and 36,000 ticks, a third whose stats file is cut
 * off, a 1 s AFK threshold and 600 s of server play. It then plays host actions and checks what is
 * printed, what the config holds and which events land in the buffer. All tests share the one
 * game, its config and its buffer files, and no order is set. So most tests compare against a
 * count taken first, or read only the last event of a category.
 */
package com.quateren.playtime.client;

import static com.quateren.playtime.client.Game.await;
import static com.quateren.playtime.client.Game.events;
import static com.quateren.playtime.client.Game.last;
import static com.quateren.playtime.client.Game.play;
import static com.quateren.playtime.client.Game.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.quateren.playtime.client.stats.HistoricalImport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of a started game, played through the stand-in host. */
class PlayJobsTest {
    private static final String SITE = "http://127.0.0.1:9";

    @BeforeAll
    static void start() throws Exception {
        // Two worlds of 1 h and 30 min, one with a corrupt stats file, and 10 min of server play in the config.
        Path dir = Game.dir("{\"api_endpoint\": \"" + SITE + "/\", \"afk_threshold_seconds\": 1,"
                + " \"server_playtime_seconds\": 600}", 72_000, 36_000);
        // The Broken world uses the players/stats layout, so the scan reaches it and has to get
        // past its unparsable file.
        Files.createDirectories(dir.resolve("saves/Broken/players/stats"));
        Files.writeString(dir.resolve("saves/Broken/players/stats/" + Game.PLAYER + ".json"), "{\"stats\": {");
        Game.boot(dir);
        // Later tests read the backfill events, so setup waits for the import to finish.
        await(() -> shown().contains("Historical import complete"), 10);
    }

    @Test
    void startLoadsTheConfigScansThePlayTimeAndShowsItOnTheDashboardButton() throws Exception {
        // 72,000 + 36,000 ticks is 5400 s, and with the 600 s of server play that makes 6000 s,
        // shown as 1h 40m; the broken world adds no count.
        assertTrue(shown().contains("Playtime scan complete: 1h 40m across 2 world(s)"), shown());
        assertTrue(shown().contains("[Screen] TitleScreen [Minecraft Wrapped · 1h 40m] at 4,4"), shown());
        assertEquals(QuateRenClient.config.install_token, Game.config().get("install_token").getAsString());
        assertTrue(play("screen pause").contains("[Minecraft Wrapped · 1h 40m]"));
        // The endpoint ends in a slash, yet the link has a single slash before dashboard.
        assertEquals("[Browser] opened " + SITE + "/dashboard", play("click").trim());
        assertEquals("[Screen] DeathScreen", play("join", "die lava").trim());
    }

    @Test
    void historyIsImportedOncePerWorld() throws Exception {
        List<JsonObject> worlds = events("historical_backfill");
        assertEquals(2, worlds.size());
        // World1, the last world, uses the legacy stats/ layout and still yields its 36,000 ticks.
        assertEquals(36_000, worlds.stream().filter(w -> w.getAsJsonObject("payload").get("world_name").getAsString()
                .equals("World1")).findFirst().orElseThrow().getAsJsonObject("payload").getAsJsonObject("stats")
                .getAsJsonObject("stats").getAsJsonObject("minecraft:custom").get("minecraft:play_time").getAsInt());
        assertTrue(Game.config().has("historical_imported_at_v2"));
        // Run again once the config marker is saved, the import adds no events.
        HistoricalImport.runIfNeeded();
        assertEquals(2, events("historical_backfill").size());
    }

    @Test
    void serverSessionsAreRecordedAndTheirSecondsAdded() throws Exception {
        // Joining again ends the server session, so the server's session_start is the second to
        // last; 601 is the 600 from the config plus 1 s from the 1.1 s stay.
        play("join play.example.net Example", "wait 1.1", "leave", "join");
        JsonObject start = events("session_start").get(events("session_start").size() - 2);
        assertEquals("play.example.net Example 26.1.2", start.get("server_host").getAsString() + " "
                + start.getAsJsonObject("payload").get("server_name").getAsString() + " "
                + start.getAsJsonObject("payload").get("server_version").getAsString());
        assertEquals("play.example.net", last("session_end").get("server_host").getAsString());
        assertTrue(last("session_start").getAsJsonObject("payload").get("local").getAsBoolean());
        assertEquals("[\"play.example.net\"]", Game.config().get("servers_seen").toString());
        assertEquals(601, Game.config().get("server_playtime_seconds").getAsLong());
    }

    @Test
    void sentChatIsRecorded() throws Exception {
        assertTrue(play("join", "say gg everyone").contains("<Steve> gg everyone"));
        assertEquals("gg everyone", last("chat_own").getAsJsonObject("payload").get("message").getAsString());
    }

    @Test
    void placingABlockItemIsRecordedWhereTheBlockGoes() throws Exception {
        play("join mc.example.org", "hold stick", "place 1 64 1 up");
        int before = events("block_place").size();
        play("hold oak_planks block", "place 1 64 1 north");
        assertEquals(before + 1, events("block_place").size());
        JsonObject e = last("block_place");
        assertEquals("block.minecraft.oak_planks", e.getAsJsonObject("payload").get("item_id").getAsString());
        // Placed against the north face of 1 64 1, the block goes to 1 64 0.
        assertEquals("1 64 0 minecraft:overworld minecraft:plains mc.example.org", e.get("coord_x") + " " + e.get("coord_y")
                + " " + e.get("coord_z") + " " + e.get("dimension").getAsString() + " " + e.get("biome").getAsString()
                + " " + e.get("server_host").getAsString());
    }

    @Test
    void aMobHitThatDiesOrIsNearlyDeadSoonAfterCountsAsAKill() throws Exception {
        int before = events("mob_killed").size();
        // The zombie unloads dead, and the skeleton at 0.5 health counts as nearly dead; the cow
        // at 10 and the spider, dead only after 3 s, add nothing.
        play("join", "hit zombie 20", "unload dead", "hit cow 10", "unload", "hit skeleton 0.5", "unload",
                "hit spider 20", "wait 3", "unload dead");
        List<JsonObject> kills = events("mob_killed");
        assertEquals(before + 2, kills.size());
        assertEquals("minecraft:zombie", kills.get(before).getAsJsonObject("payload").get("entity_type").getAsString());
        assertEquals("minecraft:skeleton", last("mob_killed").getAsJsonObject("payload").get("entity_type").getAsString());
        // The skeleton kill is flagged approximate, as it did not unload dead.
        assertTrue(last("mob_killed").getAsJsonObject("payload").get("approximate").getAsBoolean());
    }

    @Test
    void distanceIsBucketedPer600TicksWithoutTeleportsOrDimensionChanges() throws Exception {
        int before = events("distance").size();
        // The window expects only the walk, sprint, swim, fly and ride steps; the fall, the
        // 50-block move and the moves around the dimension change add nothing.
        play("leave", "tick", "join", "move 0 0 0", "move 2 0 0", "move 0 0 3 sprint", "move 1 0 0 swim",
                "move 0 5 0 fly", "move 1 0 0 ride", "move 0 -1 0 fall", "move 50 0 0", "dimension the_nether",
                "move 4 0 0", "move 0 0 0", "tick 600");
        assertEquals(before + 1, events("distance").size());
        JsonObject e = last("distance");
        assertEquals("{\"walk_cm\":200,\"sprint_cm\":300,\"swim_cm\":100,\"fly_cm\":500,\"vehicle_cm\":100}",
                e.get("payload").toString());
        // The window takes the dimension the player ends it in.
        assertEquals("minecraft:the_nether", e.get("dimension").getAsString());
    }

    @Test
    void eventsAreMarkedAfkAfterTheThresholdOrOnThePauseMenuUntilInput() throws Exception {
        // AfkTickHandler samples input only at the end of a client tick, so each input below is
        // followed by a tick before the food event.
        play("join", "tick", "eat apple");
        assertFalse(last("food_consumed").get("afk").getAsBoolean());
        // With the 1 s threshold, 1.1 s without input turns the next event AFK.
        play("wait 1.1", "eat apple");
        assertTrue(last("food_consumed").get("afk").getAsBoolean());
        play("mouse 40 2", "tick", "eat apple");
        assertFalse(last("food_consumed").get("afk").getAsBoolean());
        // The pause menu marks events AFK at once, without waiting for the threshold.
        play("screen pause", "tick", "eat apple");
        assertTrue(last("food_consumed").get("afk").getAsBoolean());
        play("screen none", "tick", "wait 1.1", "move 1 0 0", "eat apple");
        assertFalse(last("food_consumed").get("afk").getAsBoolean());
        play("wait 1.1", "say brb");
        // Chat counts as input by itself, so a message after 1.1 s idle is not AFK.
        assertFalse(last("chat_own").get("afk").getAsBoolean());
    }

    @Test
    void eventsOfATierSwitchedOffAreNotWritten() throws Exception {
        int food = events("food_consumed").size();
        // Restored in finally so the switch cannot leak into the other tests of this shared game.
        QuateRenClient.config.tier2_enabled = false;
        try {
            play("join", "eat bread", "say still here");
        } finally {
            QuateRenClient.config.tier2_enabled = true;
        }
        // Food is tier 2 and is dropped, while the chat event from the same play is still written.
        assertEquals(food, events("food_consumed").size());
        assertEquals("still here", last("chat_own").getAsJsonObject("payload").get("message").getAsString());
    }

    @Test
    void aJoinIsWelcomedWithTheDashboardLinkUnlessThePlayerLeftFirst() throws Exception {
        String welcome = "[Chat] [Minecraft Wrapped] Tracking your play. Visit playstats.example/dashboard to view stats. <"
                + SITE + "/dashboard>";
        // Leaving before the welcome arrives cancels it, and staying 1 s lets it print.
        assertFalse(play("join", "leave", "wait 1").contains(welcome));
        assertTrue(play("join", "wait 1").contains(welcome));
    }
}
