/*
 * Appends events as single lines to a JSONL file in the mods/quateren folder under the game
 * directory. file computes that path once and caches it. append holds a class-wide lock so lines
 * from different threads do not interleave, creates the folder if needed, and opens, writes and
 * closes the file for each event. On a write failure the event is logged and dropped.
 */
package com.quateren.playtime.client.event;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Append-only JSONL buffer writer for
 * <code>./mods/quateren/events.jsonl</code>. Each append opens and
 * closes the file, so every line is flushed immediately.
 */
public final class EventBuffer {

    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/buffer");
    private static final String FILE_NAME = "events.jsonl";
    private static final String DIR_NAME = "quateren";
    private static final Object LOCK = new Object();

    private static Path cachedFile;

    private EventBuffer() {}

    public static Path file() {
        if (cachedFile == null) {
            Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods").resolve(DIR_NAME);
            cachedFile = modsDir.resolve(FILE_NAME);
        }
        return cachedFile;
    }

    /**
     * CREATE plus APPEND makes the first event create the file and later ones extend it; leaving
     * the try block closes the writer, which flushes the line.
     */
    public static void append(Event event) {
        synchronized (LOCK) {
            try {
                Path path = file();
                Files.createDirectories(path.getParent());
                try (BufferedWriter writer = Files.newBufferedWriter(
                        path,
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND
                )) {
                    writer.write(event.toJsonLine());
                    // newLine writes the platform line separator, so lines end in \r\n on Windows.
                    writer.newLine();
                }
            } catch (IOException e) {
                // The exception is swallowed here, so callers never see a failed append.
                LOGGER.warn("Failed to append event to {}", file(), e);
            }
        }
    }
}
