/*
 * Checks ModConfig.loadOrCreate against a fresh temporary game dir that each test hands to
 * FabricLoader: which files it repairs and writes back, and which it reads as they are.
 */
package com.quateren.playtime.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigTest {
    @TempDir
    Path gameDir;
    Path file;

    @BeforeEach
    void pointTheLoaderAtTheGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
        file = gameDir.resolve("config/quateren.json");
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void aMissingEmptyOrMalformedFileGivesDefaultsWrittenWithANewInstallToken() throws Exception {
        // null writes no file at all; the first load then creates the config folder that the next
        // two contents are written into.
        for (String content : new String[] {null, "", "{\"tier1_enabled\": nope"}) {
            if (content != null) Files.writeString(file, content);
            ModConfig cfg = ModConfig.loadOrCreate();
            assertFalse(cfg.consent_given);
            assertEquals(300, cfg.afk_threshold_seconds);
            assertEquals(List.of(), cfg.servers_seen);
            // Throws, and so fails the test, when the token is not a UUID.
            UUID.fromString(cfg.install_token);
            assertEquals(cfg.install_token, saved().get("install_token").getAsString());
            assertEquals(300, saved().get("sync_interval_seconds").getAsInt());
            // Removed so each content starts with no saved file.
            Files.delete(file);
        }
    }

    @Test
    void aBlankTokenAndNullServersAreRepairedOnceAndTheRestKept() throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"install_token\": \"  \", \"servers_seen\": null, \"tier2_enabled\": false}");
        ModConfig cfg = ModConfig.loadOrCreate();
        assertFalse(cfg.tier2_enabled);
        assertTrue(cfg.servers_seen.isEmpty());
        // The blank token is replaced and saved, while tier2_enabled false is kept.
        assertEquals(cfg.install_token, saved().get("install_token").getAsString());
        assertTrue(saved().getAsJsonArray("servers_seen").isEmpty());

        // A complete file is read as it is and not written back.
        Files.writeString(file, Files.readString(file) + "\n");
        assertEquals(cfg.install_token, ModConfig.loadOrCreate().install_token);
        // The added newline survives only if the second load did not rewrite the file.
        assertTrue(Files.readString(file).endsWith("}\n"));
    }
}
