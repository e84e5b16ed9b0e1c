package com.quateren.playtime.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.config.ModConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronous HTTP client for the backend endpoints.
 *
 * <h3>Endpoints used</h3>
 * <ul>
 *   <li>{@code POST /api/link-installation} — links this installation to the
 *       player. Body contains the Mojang session-server handshake outputs,
 *       the install token and the install code.</li>
 *   <li>{@code POST /api/events/ingest} — uploads JSONL lines as a JSON
 *       array of events, together with the consent flags.</li>
 *   <li>{@code GET /api/player/:uuid/playtime} — fetches the playtime
 *       summary.</li>
 * </ul>
 *
 * <h3>Error semantics</h3>
 * Every failure throws {@link ApiException}, which exposes the status
 * code + parsed {@code error} string when the server returned a JSON
 * body.
 */
public final class ApiClient {

    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/api");
    /**
     * Sent with every link and ingest request; must be kept in step with the build.
     */
    private static final String MOD_VERSION = "0.3.3";
    private static final String MC_VERSION = "26.1.2";

    /**
     * One shared client for all calls, also used by SessionTokenAuth. The 10 s connect limit sits
     * beneath the 15 s per-request limit.
     */
    private static final HttpClient CLIENT =
        HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    private ApiClient() {}

    public static HttpClient httpClient() { return CLIENT; }

    /** Result from {@link #linkInstallation}. */
    public record LinkResult(String installToken) {}

    /** Backend-reported playtime totals. */
    public record PlaytimeSummary(long totalSeconds, int serverCount) {}

    /**
     * status 0 with errorCode "network_error" marks a transport failure; any other status is the
     * HTTP code from the server.
     */
    public static final class ApiException extends Exception {
        private final int status;
        private final String errorCode;
        public ApiException(int status, String errorCode, String msg) {
            super(msg);
            this.status = status;
            this.errorCode = errorCode;
        }
        public ApiException(String msg, Throwable cause) {
            super(msg, cause);
            this.status = 0;
            this.errorCode = "network_error";
        }
        public int status() { return status; }
        public String errorCode() { return errorCode; }
    }

    /**
     * POSTs the handshake to {@code /api/link-installation}. Runs the
     * {@link SessionTokenAuth#performHandshake()} step first; on any failure
     * throws {@link ApiException}.
     *
     * <p>{@code installToken} is supplied by the caller; we don't generate
     * it here.</p>
     */
    public static LinkResult linkInstallation(String installCode, String installToken) throws ApiException {
        SessionTokenAuth.Handshake hs;
        try {
            hs = SessionTokenAuth.performHandshake();
        } catch (SessionTokenAuth.AuthException e) {
            // Handshake failures are reported with status 0 and a fixed code, so callers can tell
            // them from backend errors.
            throw new ApiException(0, "mojang_join_failed", e.getMessage());
        }
        JsonObject body = new JsonObject();
        body.addProperty("install_code", installCode);
        body.addProperty("minecraft_uuid", hs.uuidDashed());
        body.addProperty("username", hs.username());
        body.addProperty("server_id", hs.serverId());
        body.addProperty("install_token", installToken);
        body.addProperty("mod_version", MOD_VERSION);
        body.addProperty("mc_version", MC_VERSION);
        HttpResponse<String> res = post("/api/link-installation", body);
        // The token returned is the caller's own; the response body is not read on success.
        if (res.statusCode() >= 200 && res.statusCode() < 300) {
            return new LinkResult(installToken);
        }
        String errorCode = parseErrorCode(res.body());
        throw new ApiException(res.statusCode(), errorCode,
            "link-installation failed: HTTP " + res.statusCode());
    }

    /**
     * POSTs every JSONL line as a JSON array element to
     * {@code /api/events/ingest}. Each line is parsed to JSON; malformed lines
     * are dropped with a debug log.
     *
     * @return number of events accepted as reported by the server, or the
     *         number of events sent when the response has no count.
     * @throws ApiException when the HTTP status is not 2xx.
     */
    public static int syncEvents(String uuidDashed, String username, String serverId, String installToken, List<String> jsonlLines) throws ApiException {
        // Sized for every line, though blank and malformed lines are skipped, so the array may end
        // up shorter.
        JsonArray events = new JsonArray(jsonlLines.size());
        for (String line : jsonlLines) {
            if (line == null || line.isBlank()) continue;
            // Validate every line is well-formed JSON before forwarding so
            // a single corrupt line doesn't poison the whole batch.
            try {
                events.add(JsonParser.parseString(line));
            } catch (JsonSyntaxException e) {
                LOGGER.debug("Skipping malformed JSONL line during sync: {}", truncate(line));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_uuid", uuidDashed);
        body.addProperty("username", username);
        body.addProperty("server_id", serverId);
        body.addProperty("install_token", installToken);
        body.addProperty("mod_version", MOD_VERSION);
        body.addProperty("mc_version", MC_VERSION);
        // Our consent mirror, sent along with the events.
        ModConfig cfg = QuateRenClient.config;
        // With no config loaded the consent object is left out of the body entirely.
        if (cfg != null) {
            JsonObject consent = new JsonObject();
            consent.addProperty("tier1_enabled", cfg.tier1_enabled);
            consent.addProperty("tier2_enabled", cfg.tier2_enabled);
            consent.addProperty("tier3_enabled", cfg.tier3_enabled);
            body.add("consent", consent);
        }
        body.add("events", events);
        HttpResponse<String> res = post("/api/events/ingest", body);
        if (res.statusCode() >= 200 && res.statusCode() < 300) {
            // Prefer the server's "accepted" count when present.
            try {
                JsonObject parsed = JsonParser.parseString(res.body()).getAsJsonObject();
                // A non-object body or a non-numeric "accepted" throws and falls back to the count
                // sent.
                if (parsed.has("accepted")) return parsed.get("accepted").getAsInt();
            } catch (Exception ignored) { /* fall through to events.size() */ }
            // This counts only lines that parsed; e.g. 10 lines with 2 malformed gives 8.
            return events.size();
        }
        String errorCode = parseErrorCode(res.body());
        throw new ApiException(res.statusCode(), errorCode,
            "events/ingest failed: HTTP " + res.statusCode());
    }

    /**
     * GETs the backend playtime summary for the given UUID. Missing or null
     * fields default to zero.
     *
     * @throws ApiException on network failure, non-2xx status or an
     *         unparseable body.
     */
    public static PlaytimeSummary fetchPlaytimeSummary(String uuidDashed) throws ApiException {
        // The UUID is concatenated without encoding; it must already be a valid path segment.
        URI uri = URI.create(endpoint() + "/api/player/" + uuidDashed + "/playtime");
        HttpRequest req = HttpRequest.newBuilder()
            .uri(uri)
            .timeout(Duration.ofSeconds(15))
            .header("Accept", "application/json")
            .GET()
            .build();
        HttpResponse<String> res;
        try {
            res = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new ApiException("playtime fetch failed: " + e.getMessage(), e);
        }
        if (res.statusCode() >= 200 && res.statusCode() < 300) {
            try {
                JsonObject obj = JsonParser.parseString(res.body()).getAsJsonObject();
                // A missing or JSON-null field becomes 0; a present non-number throws and becomes
                // "parse_error".
                long totalSeconds = obj.has("total_seconds") && !obj.get("total_seconds").isJsonNull()
                    ? obj.get("total_seconds").getAsLong() : 0L;
                int serverCount = obj.has("server_count") && !obj.get("server_count").isJsonNull()
                    ? obj.get("server_count").getAsInt() : 0;
                return new PlaytimeSummary(totalSeconds, serverCount);
            } catch (Exception e) {
                throw new ApiException(res.statusCode(), "parse_error", "playtime parse failed: " + e.getMessage());
            }
        }
        String errorCode = parseErrorCode(res.body());
        throw new ApiException(res.statusCode(), errorCode,
            "playtime fetch HTTP " + res.statusCode());
    }

    /**
     * Transport failures become ApiException with status 0; any HTTP status, 5xx included, is
     * returned for the caller to check.
     */
    private static HttpResponse<String> post(String path, JsonObject body) throws ApiException {
        URI uri = URI.create(endpoint() + path);
        HttpRequest req = HttpRequest.newBuilder()
            .uri(uri)
            .timeout(Duration.ofSeconds(15))
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
            .build();
        try {
            return CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new ApiException("POST " + path + " failed: " + e.getMessage(), e);
        }
    }

    private static String endpoint() {
        ModConfig cfg = QuateRenClient.config;
        // A blank or missing configured endpoint falls back to the default.
        String base = (cfg != null && cfg.api_endpoint != null && !cfg.api_endpoint.isBlank())
            ? cfg.api_endpoint.trim()
            : "https://playstats.example";
        // Strip trailing slashes so we can always append "/api/...".
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base;
    }

    /**
     * Any body that is not a JSON object with a non-null "error" maps to "unknown_error"; this
     * method never throws.
     */
    private static String parseErrorCode(String body) {
        if (body == null || body.isBlank()) return "unknown_error";
        try {
            JsonElement el = JsonParser.parseString(body);
            if (!el.isJsonObject()) return "unknown_error";
            JsonObject obj = el.getAsJsonObject();
            if (!obj.has("error") || obj.get("error").isJsonNull()) return "unknown_error";
            return obj.get("error").getAsString();
        } catch (Exception ignored) {
            return "unknown_error";
        }
    }

    private static String truncate(String s) {
        if (s == null) return "";
        // Caps logged text at 200 characters plus an ellipsis.
        return s.length() > 200 ? s.substring(0, 200) + "…" : s;
    }
}
