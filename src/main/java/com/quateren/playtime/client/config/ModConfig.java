/*
 * Loads the mod's settings from a pretty-printed JSON file in the Fabric config directory. It
 * falls back to a default object when the file is absent, unreadable or parses to null.
 * loadOrCreate then repairs two fields: a blank or missing install_token gets a random UUID, and a
 * null servers_seen gets an empty list. It writes the file back only when it changed something.
 * save serializes the instance to the same path, which resolvePath supplies.
 */
package com.quateren.playtime.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On-disk mod configuration + persistent install identity. Stored at
 * <code>./config/quateren.json</code> under the Fabric config directory.
 */
public class ModConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "quateren.json";

    /** Defaults to false. Set to true by the install handshake. */
    public boolean consent_given = false;
    public boolean tier1_enabled = true;
    public boolean tier2_enabled = true;
    /** Tier 3 flag. Defaults false. */
    public boolean tier3_enabled = false;
    public boolean include_coordinates = true;
    public int afk_threshold_seconds = 300;
    /** Sync interval in seconds. Default 300 (5 min). */
    public int sync_interval_seconds = 300;
    public String api_endpoint = "https://statsportal.example";
    /** Persistent install identity. A UUID is generated when missing. */
    public String install_token = null;
    public String historical_imported_at_v2 = null;
    /** Aggregate server playtime in seconds. */
    public long server_playtime_seconds = 0;
    public List<String> servers_seen = new ArrayList<>();

    public static ModConfig loadOrCreate() {
        Path path = resolvePath();
        ModConfig cfg;
        // A missing file yields defaults; because install_token then starts null, the repair step
        // below always saves, so the first launch creates the file.
        if (!Files.exists(path)) {
            LOGGER.info("No existing config; writing defaults to {}", path);
            cfg = new ModConfig();
        } else {
            try {
                String json = Files.readString(path);
                ModConfig loaded = GSON.fromJson(json, ModConfig.class);
                // Gson returns null for empty input, so an empty file is treated like a missing
                // one; keys absent from the file keep their field initializers.
                cfg = (loaded != null) ? loaded : new ModConfig();
            } catch (IOException | JsonSyntaxException e) {
                LOGGER.warn("Failed to read {}; falling back to defaults", path, e);
                // After this fallback, the repair step saves, so the unreadable file is
                // overwritten with defaults plus a fresh token.
                cfg = new ModConfig();
            }
        }
        boolean dirty = false;
        // Once written, the token persists across launches; a blank string counts as missing.
        if (cfg.install_token == null || cfg.install_token.isBlank()) {
            cfg.install_token = UUID.randomUUID().toString();
            dirty = true;
        }
        // An explicit null in the JSON overrides the field initializer, so the list is restored
        // here.
        if (cfg.servers_seen == null) {
            cfg.servers_seen = new ArrayList<>();
            dirty = true;
        }
        // Saving only when dirty leaves an existing, complete file untouched on every start.
        if (dirty) cfg.save();
        return cfg;
    }

    public void save() {
        Path path = resolvePath();
        try {
            // Creates the config directory if needed; IO errors are logged rather than thrown, so
            // callers cannot tell whether the write succeeded.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this));
        } catch (IOException e) {
            LOGGER.error("Failed to write config to {}", path, e);
        }
    }

    private static Path resolvePath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
