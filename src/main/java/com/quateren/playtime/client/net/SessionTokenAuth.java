package com.quateren.playtime.client.net;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the Mojang session-server "join" step that lets the backend
 * verify the local player.
 *
 * <p>The client posts a join with a fresh random {@code serverId}; the
 * resulting triple (UUID, username, serverId) is handed to the backend,
 * which can then check it against Mojang's session server.</p>
 *
 * <h3>Credential source: {@code Minecraft.getUser()}</h3>
 * The access token, profile UUID and name are read off the in-memory
 * {@link User}.
 *
 * <h3>serverId format</h3>
 * 40 hex chars: a fresh random 20-byte buffer per call, hex-encoded.
 */
public final class SessionTokenAuth {

    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/auth");
    /**
     * The join goes straight to Mojang's session server, not the backend; only the serverId it
     * accepted is later forwarded.
     */
    private static final URI MOJANG_JOIN_URI =
        URI.create(System.getProperty("minecraft.api.session.host", "https://sessionserver.mojang.com") + "/session/minecraft/join");
    /**
     * SecureRandom so the serverId cannot be predicted by others.
     */
    private static final SecureRandom RNG = new SecureRandom();

    private SessionTokenAuth() {}

    /**
     * Handshake result. Carries both the dashed (8-4-4-4-12) and the
     * un-dashed 32-hex UUID strings.
     */
    public record Handshake(String uuidDashed, String uuidNoDashes, String username, String serverId) {}

    public static final class AuthException extends Exception {
        public AuthException(String msg) { super(msg); }
        public AuthException(String msg, Throwable cause) { super(msg, cause); }
    }

    /**
     * Performs the handshake. Throws {@link AuthException} if any step
     * fails.
     */
    public static Handshake performHandshake() throws AuthException {
        Minecraft client = Minecraft.getInstance();
        if (client == null) throw new AuthException("Minecraft client not available");
        User user = client.getUser();
        if (user == null) throw new AuthException("No active Minecraft session");
        UUID uuid = user.getProfileId();
        // Offline accounts have no usable profile id for the session server, so linking stops
        // here.
        if (uuid == null) throw new AuthException("Session has no valid UUID (offline-mode account?)");
        String accessToken = user.getAccessToken();
        String username = user.getName();
        if (accessToken == null || accessToken.isEmpty()) {
            throw new AuthException("Session has no access token");
        }
        if (username == null || username.isEmpty()) {
            throw new AuthException("Session has no username");
        }
        String uuidDashed = uuid.toString();
        // The join call takes the 32-hex undashed form as selectedProfile; the dashed form goes to
        // the backend.
        String uuidNoDashes = uuidDashed.replace("-", "");
        // Fresh per call: each handshake registers a new serverId, so a stale one from an earlier
        // run cannot be reused.
        String serverId = randomHex40();

        // Build the join payload.
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", accessToken);
        body.addProperty("selectedProfile", uuidNoDashes);
        body.addProperty("serverId", serverId);

        HttpRequest req = HttpRequest.newBuilder()
            .uri(MOJANG_JOIN_URI)
            .timeout(Duration.ofSeconds(15))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
            .build();

        HttpResponse<String> res;
        try {
            res = ApiClient.httpClient().send(req, HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            // Surface network failures as AuthException.
            throw new AuthException("Mojang join request failed: " + e.getMessage(), e);
        }
        // Only 204 counts as success; even other 2xx codes are treated as rejection.
        if (res.statusCode() != 204) {
            // Only the status and a truncated response body are logged; the access token is not.
            LOGGER.warn("Mojang join returned {} body={}", res.statusCode(), truncate(res.body()));
            throw new AuthException("Mojang rejected session (HTTP " + res.statusCode() + ")");
        }
        // 204: the join was accepted for this serverId.
        return new Handshake(uuidDashed, uuidNoDashes, username, serverId);
    }

    private static String randomHex40() {
        byte[] buf = new byte[20];
        RNG.nextBytes(buf);
        StringBuilder sb = new StringBuilder(40);
        // Masking with 0xff keeps negative bytes at two hex digits; e.g. byte -1 gives "ff", and
        // 20 bytes always give 40 chars.
        for (byte b : buf) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String truncate(String s) {
        if (s == null) return "";
        return s.length() > 200 ? s.substring(0, 200) + "…" : s;
    }
}
