/*
 * Stand-in for the school API server, which cannot be had here. It listens on 127.0.0.1 and
 * serves /<school>/api/v1/... from the data file beside it (stubs/server/api-data.json): it
 * checks the app's Basic auth, the passwords and guest codes, issues an api_key per login and
 * checks username and api_key on every other call (401 otherwise), and answers with that user's
 * children, that school's URLs and versions. Device tokens and restore requests are kept. It is
 * compiled for the tests and the start only, not into the app.
 */
package com.brilarel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {

    private static final Path DIR = Paths.get("stubs", "server");

    private final JsonObject data;
    private final HttpServer server;
    /** api_key -> the session it opened. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** username -> device tokens posted for that user. */
    private final Map<String, List<String>> devices = new ConcurrentHashMap<>();
    private final List<String> restoreRequests = new CopyOnWriteArrayList<>();

    private static class Session {
        final String username;
        final String school;
        final JsonArray children;

        Session(String username, String school, JsonArray children) {
            this.username = username;
            this.school = school;
            this.children = children;
        }
    }

    /** Starts serving on the given port of 127.0.0.1, any free one for 0. */
    public ApiServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(DIR.resolve("api-data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the app's server_url preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A school of the data file, as the server reads it on each call. */
    public JsonObject school(String name) {
        return data.getAsJsonObject("schools").getAsJsonObject(name);
    }

    public List<String> devices(String username) {
        return devices.getOrDefault(username, new ArrayList<>());
    }

    public List<String> restoreRequests() {
        return restoreRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // /<school>/logo.png, /<school>/api/v1/<call>
            String[] path = exchange.getRequestURI().getPath().split("/", 5);
            if (path.length == 3 && path[2].equals("logo.png") && data.getAsJsonObject("schools").has(path[1])) {
                reply(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("logo.png")));
                return;
            }
            if (path.length < 5 || !path[2].equals("api") || !path[3].equals("v1")) {
                reply(exchange, 404, null);
                return;
            }
            if (!basicAuthOk(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, null);
                return;
            }
            String call = exchange.getRequestMethod() + " /" + path[4];
            JsonObject body = exchange.getRequestMethod().equals("POST")
                    ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : null;
            if (call.equals("POST /users/login/")) {
                JsonObject user = login(exchange, body);
                reply(exchange, user == null ? 401 : 200, user);
                return;
            }
            if (call.equals("POST /users/request_restore/")) {
                restoreRequests.add(body.get("email").getAsString());
                reply(exchange, 201, null);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Session session = sessions.get(query.getOrDefault("api_key", ""));
            if (session == null || !session.username.equals(query.get("username")) || !session.school.equals(path[1])) {
                reply(exchange, 401, null);
                return;
            }
            JsonObject school = school(session.school);
            JsonObject answer = new JsonObject();
            switch (call) {
                case "GET /children/":
                    JsonArray objects = new JsonArray();
                    for (JsonElement child : school.getAsJsonArray("children")) {
                        if (session.children.contains(child.getAsJsonObject().get("id"))) {
                            objects.add(child);
                        }
                    }
                    JsonObject meta = new JsonObject();
                    meta.addProperty("offset", 0);
                    meta.addProperty("total_count", objects.size());
                    answer.add("meta", meta);
                    answer.add("objects", objects);
                    break;
                case "GET /users/urls/":
                    answer.add("urls", school.get("urls"));
                    break;
                case "GET /versions/":
                    JsonObject platforms = new JsonObject();
                    platforms.add("android", school.get("versions"));
                    answer.add("data", platforms);
                    break;
                case "POST /devices/":
                    JsonElement token = body.get("registration_id");
                    devices.computeIfAbsent(session.username, k -> new CopyOnWriteArrayList<>())
                            .add(token == null || token.isJsonNull() ? "" : token.getAsString());
                    reply(exchange, 201, null);
                    return;
                default:
                    reply(exchange, 404, null);
                    return;
            }
            reply(exchange, 200, answer);
        } catch (RuntimeException e) {
            reply(exchange, 400, null);
        }
    }

    /** A parent's username and password, or a child's guest code, opens a session; else null. */
    private JsonObject login(HttpExchange exchange, JsonObject body) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("schools").entrySet()) {
            JsonObject school = entry.getValue().getAsJsonObject();
            String username = null;
            String role = null;
            JsonArray children = new JsonArray();
            if (body.has("guest_code")) {
                for (JsonElement child : school.getAsJsonArray("children")) {
                    if (child.getAsJsonObject().get("guest_code").equals(body.get("guest_code"))) {
                        username = "guest-" + body.get("guest_code").getAsString();
                        role = "guest";
                        children.add(child.getAsJsonObject().get("id"));
                    }
                }
            } else {
                for (JsonElement element : school.getAsJsonArray("users")) {
                    JsonObject user = element.getAsJsonObject();
                    if (user.get("username").equals(body.get("username")) && user.get("password").equals(body.get("password"))) {
                        username = user.get("username").getAsString();
                        role = user.get("role").getAsString();
                        children = user.getAsJsonArray("children");
                    }
                }
            }
            if (username != null) {
                String apiKey = UUID.randomUUID().toString().replace("-", "");
                sessions.put(apiKey, new Session(username, entry.getKey(), children));
                JsonObject user = new JsonObject();
                user.addProperty("username", username);
                user.addProperty("api_key", apiKey);
                user.addProperty("role", role);
                user.addProperty("school", entry.getKey());
                user.add("color", school.get("color"));
                user.addProperty("logo", "http://" + exchange.getRequestHeaders().getFirst("Host") + school.get("logo").getAsString());
                user.add("urls", school.get("urls"));
                return user;
            }
        }
        return null;
    }

    private boolean basicAuthOk(String header) {
        JsonObject auth = data.getAsJsonObject("basic_auth");
        String expected = auth.get("username").getAsString() + ":" + auth.get("password").getAsString();
        return header != null && header.equals("Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        reply(exchange, status, "application/json", answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
