/*
 * Stand-in servers: the mod's backend and Mojang's session server in one small HTTP server on
 * 127.0.0.1. Arguments: the port, then the install codes it issues. Logs each request. The mod
 * reaches it through its config's {@code api_endpoint} and {@code -Dminecraft.api.session.host}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServers {
    private static final Pattern PLAYTIME = Pattern.compile("/api/player/([0-9a-fA-F-]+)/playtime");

    private final Set<String> issuedCodes;
    private final Set<String> usedCodes = new HashSet<>();
    /** serverId to the undashed profile id that joined with it. */
    private final Map<String, String> joins = new HashMap<>();
    /** install_token to the minecraft_uuid it is linked to. */
    private final Map<String, String> links = new HashMap<>();
    /** minecraft_uuid to the events stored for that player. */
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final HttpServer server;

    private StandInServers(int port, Set<String> issuedCodes) throws IOException {
        this.issuedCodes = issuedCodes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServers servers = start(Integer.parseInt(args[0]), List.of(args).subList(1, args.length));
        System.out.println("Stand-in backend and session server on http://127.0.0.1:" + servers.port());
    }

    /** Port 0 takes a free port. */
    public static StandInServers start(int port, List<String> issuedCodes) throws IOException {
        return new StandInServers(port, new HashSet<>(issuedCodes));
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Reply reply;
        try {
            JsonObject body = exchange.getRequestMethod().equals("POST") ? JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            Matcher playtime = PLAYTIME.matcher(exchange.getRequestURI().getPath());
            if (route.equals("POST /session/minecraft/join")) reply = join(body);
            else if (route.equals("POST /api/link-installation")) reply = link(body);
            else if (route.equals("POST /api/events/ingest")) reply = ingest(body);
            else if (route.startsWith("GET ") && playtime.matches()) reply = playtime(playtime.group(1));
            else reply = Reply.error(404, "not_found");
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad_request");
        }
        System.out.println(route + " -> " + reply.status);
        byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply join(JsonObject body) {
        String token = body.get("accessToken").getAsString();
        // Any non-empty access token is accepted here. Mojang's session server checks that the
        // token is valid for the selected profile.
        if (token.isEmpty()) return Reply.error(403, "invalid_token");
        joins.put(body.get("serverId").getAsString(), body.get("selectedProfile").getAsString());
        return new Reply(204, null);
    }

    private boolean joined(JsonObject body) {
        String profile = body.get("minecraft_uuid").getAsString().replace("-", "");
        return profile.equals(joins.get(body.get("server_id").getAsString()));
    }

    private Reply link(JsonObject body) {
        String code = body.get("install_code").getAsString();
        if (!issuedCodes.contains(code)) return Reply.error(404, "invalid_code");
        if (usedCodes.contains(code)) return Reply.error(409, "consumed_code");
        if (!joined(body)) return Reply.error(401, "auth_failed");
        usedCodes.add(code);
        String token = body.get("install_token").getAsString();
        links.put(token, body.get("minecraft_uuid").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("install_token", token);
        return new Reply(200, out);
    }

    private Reply ingest(JsonObject body) {
        String uuid = body.get("minecraft_uuid").getAsString();
        if (!uuid.equals(links.get(body.get("install_token").getAsString()))) return Reply.error(403, "install_not_linked");
        if (!joined(body)) return Reply.error(401, "auth_failed");
        JsonObject consent = body.getAsJsonObject("consent");
        int accepted = 0;
        for (JsonElement e : body.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            JsonElement enabled = consent == null ? null : consent.get("tier" + event.get("tier").getAsInt() + "_enabled");
            if (enabled == null || !enabled.getAsBoolean()) continue;
            events.computeIfAbsent(uuid, k -> new ArrayList<>()).add(event);
            accepted++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("accepted", accepted);
        return new Reply(200, out);
    }

    private Reply playtime(String uuid) {
        List<JsonObject> stored = events.get(uuid);
        if (stored == null) return Reply.error(404, "unknown_player");
        long ticks = 0;
        int distanceWindows = 0;
        Set<String> hosts = new HashSet<>();
        for (JsonObject event : stored) {
            String category = event.get("category").getAsString();
            if (category.equals("historical_backfill")) ticks += playTimeTicks(event.getAsJsonObject("payload"));
            if (category.equals("distance")) distanceWindows++;
            if (event.has("server_host")) hosts.add(event.get("server_host").getAsString());
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_seconds", ticks / 20 + 30L * distanceWindows);
        out.addProperty("server_count", hosts.size());
        return new Reply(200, out);
    }

    /** The play_time stat of a backfilled world's stats file; 0 when it has none. */
    private static long playTimeTicks(JsonObject payload) {
        try {
            return payload.getAsJsonObject("stats").getAsJsonObject("stats").getAsJsonObject("minecraft:custom")
                    .get("minecraft:play_time").getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private record Reply(int status, JsonObject body) {
        static Reply error(int status, String code) {
            JsonObject out = new JsonObject();
            out.addProperty("error", code);
            return new Reply(status, out);
        }
    }
}
