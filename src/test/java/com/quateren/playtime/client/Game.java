package com.quateren.playtime.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameHost;

/**
 * The mod started in the stand-in game host as a player starts it, once per test class (each runs
 * in a JVM of its own): what the player sees, and the events in the buffer file.
 */
final class Game {
    /**
     * The stats files are named after this UUID and the game boots with it, so the mod's scan
     * finds them.
     */
    static final String PLAYER = "069a79f4-44e9-4726-a5be-fca90e38aaf5";
    /**
     * Static and never cleared: it holds everything since boot, and play() and await() read
     * offsets into it.
     */
    private static final ByteArrayOutputStream SHOWN = new ByteArrayOutputStream();
    static Path gameDir;

    private Game() {}

    /** A game dir with this config and one world a play_time stat each. */
    static Path dir(String config, long... worldPlayTicks) throws IOException {
        Path d = Files.createTempDirectory("game");
        Files.createDirectories(d.resolve("config"));
        Files.writeString(d.resolve("config/quateren.json"), config);
        // With a single world, index 0 is also the last, so it gets the legacy stats/ layout.
        for (int i = 0; i < worldPlayTicks.length; i++) {
            // The last world keeps the legacy stats/ layout.
            Path stats = d.resolve("saves/World" + i + (i == worldPlayTicks.length - 1 ? "/stats" : "/players/stats"));
            Files.createDirectories(stats);
            Files.writeString(stats.resolve(PLAYER + ".json"),
                    "{\"stats\":{\"minecraft:custom\":{\"minecraft:play_time\":" + worldPlayTicks[i] + "}}}");
        }
        return d;
    }

    static void boot(Path dir) throws Exception {
        gameDir = dir;
        PrintStream out = new PrintStream(SHOWN, true, StandardCharsets.UTF_8);
        // Game lines and log lines go to one buffer, so they stay in the order they were printed.
        System.setOut(out);
        System.setErr(out);
        GameHost.boot("--gameDir", gameDir.toString(), "--username", "Steve", "--uuid", PLAYER, "--accessToken", "token");
    }

    /** Everything printed since start: the game's lines and the log. */
    static String shown() { return SHOWN.toString(StandardCharsets.UTF_8); }

    /** Plays the actions; returns what they printed. */
    static String play(String... actions) {
        // Relies on SHOWN only growing. Only the output of these actions is returned.
        int from = shown().length();
        try {
            for (String action : actions) GameHost.act(action);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return shown().substring(from);
    }

    static void await(BooleanSupplier condition, int seconds) {
        // seconds × 10 polls with a "wait 0.1" between them; for example, 10 gives 100 polls.
        for (int i = 0; i < seconds * 10; i++) {
            // The condition is checked before the first wait, so a condition that is already true
            // returns at once.
            if (condition.getAsBoolean()) return;
            play("wait 0.1");
        }
        fail("waited " + seconds + " s; shown:\n" + shown());
    }

    static Path buffer() { return gameDir.resolve("mods/quateren/events.jsonl"); }

    static Path sending() { return gameDir.resolve("mods/quateren/events.jsonl.sending"); }

    /** The buffered events of a category, those awaiting upload first. */
    static List<JsonObject> events(String category) throws IOException {
        List<JsonObject> events = new ArrayList<>();
        // The sending file is read first, so the last event returned is the newest in the buffer.
        for (Path file : List.of(sending(), buffer())) {
            if (!Files.exists(file)) continue;
            for (String line : Files.readAllLines(file)) {
                JsonObject event = JsonParser.parseString(line).getAsJsonObject();
                if (event.get("category").getAsString().equals(category)) events.add(event);
            }
        }
        return events;
    }

    static JsonObject last(String category) throws IOException {
        List<JsonObject> events = events(category);
        // Null when the category has no events.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    static JsonObject config() throws IOException {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/quateren.json"))).getAsJsonObject();
    }
}
