/*
 * An immutable record of one tracked occurrence, plus a builder that fills it step by step. A
 * detector calls builder with a category and tier, chains optional setters for time, AFK flag,
 * server, location and payload entries, then calls build. toJsonLine flattens the record into one
 * compact JSON object for the buffer. Optional fields left null are omitted from that output
 * instead of being written as null.
 */
package com.quateren.playtime.client.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

/**
 * Single buffered event record. Serialized as one JSONL line in
 * <code>./mods/quateren/events.jsonl</code>.
 *
 * <p>occurredAtMillis defaults to the time the builder was created. Payload is
 * a free-form per-category JSON object built by the detector that emitted it.
 */
public record Event(
        String category,
        int tier,
        long occurredAtMillis,
        boolean afk,
        String serverHost,
        String dimension,
        String biome,
        Integer coordX,
        Integer coordY,
        Integer coordZ,
        JsonObject payload
) {
    public static Builder builder(String category, int tier) {
        return new Builder(category, tier);
    }

    /**
     * JsonObject.toString emits compact JSON with newlines inside strings escaped, so the result
     * fits on one JSONL line. Example: occurredAtMillis 0 becomes occurred_at
     * "1970-01-01T00:00:00Z", Instant's ISO-8601 UTC form.
     */
    public String toJsonLine() {
        JsonObject out = new JsonObject();
        out.addProperty("category", category);
        out.addProperty("tier", tier);
        out.addProperty("occurred_at", Instant.ofEpochMilli(occurredAtMillis).toString());
        out.addProperty("afk", afk);
        if (serverHost != null) out.addProperty("server_host", serverHost);
        if (dimension != null) out.addProperty("dimension", dimension);
        if (biome != null) out.addProperty("biome", biome);
        // Coordinates are checked one by one, although the builder always sets all three together.
        if (coordX != null) out.addProperty("coord_x", coordX);
        if (coordY != null) out.addProperty("coord_y", coordY);
        if (coordZ != null) out.addProperty("coord_z", coordZ);
        // payload is always written; a null payload would appear as JSON null, because
        // JsonObject.add stores null as JsonNull.
        out.add("payload", payload);
        return out.toString();
    }

    public static final class Builder {
        private final String category;
        private final int tier;
        /**
         * The timestamp is taken when the builder is created, not when build is called; at
         * overrides it.
         */
        private long occurredAt = System.currentTimeMillis();
        private boolean afk = false;
        private String serverHost;
        private String dimension;
        private String biome;
        private Integer coordX, coordY, coordZ;
        /**
         * build hands this same object to the record, so a put after build also changes the built
         * event's payload.
         */
        private JsonObject payload = new JsonObject();

        private Builder(String category, int tier) {
            this.category = category;
            this.tier = tier;
        }

        public Builder at(long epochMillis) { this.occurredAt = epochMillis; return this; }
        public Builder afk(boolean isAfk) { this.afk = isAfk; return this; }
        public Builder server(String host) { this.serverHost = host; return this; }
        public Builder dimension(String dim) { this.dimension = dim; return this; }
        public Builder biome(String biomeId) { this.biome = biomeId; return this; }
        public Builder coords(int x, int y, int z) {
            this.coordX = x; this.coordY = y; this.coordZ = z; return this;
        }
        /**
         * A repeated key replaces the earlier value, since addProperty overwrites existing
         * members.
         */
        public Builder put(String key, String value) { payload.addProperty(key, value); return this; }
        public Builder put(String key, Number value) { payload.addProperty(key, value); return this; }
        public Builder put(String key, boolean value) { payload.addProperty(key, value); return this; }
        public Builder putJson(String key, JsonElement value) {
            payload.add(key, value); return this;
        }

        public Event build() {
            return new Event(category, tier, occurredAt, afk, serverHost, dimension, biome,
                    coordX, coordY, coordZ, payload);
        }
    }
}
