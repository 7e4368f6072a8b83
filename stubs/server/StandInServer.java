/*
 * Stand-in for the app's training server, which can't be had here. A small HTTP server on this
 * machine that answers from stubs/data.json and from the quiz results posted to it:
 *   POST /login {userName, password}       -> {userId, name}, or 401 {message}
 *   GET  /modules, /quizzes, /superstars   -> {modules: [...]}, {quizzes: [...]}, {superstars: [...]}
 *   GET  /promotions                       -> {promotions: [...]}, each imageUrl served by /images/
 *   GET  /results?userId=N                 -> {results: [...]}, the user's latest result per quiz
 *   POST /results {quizId, userId, total, correctCount} -> the stored result
 * Run: java server.StandInServer [port] (8080 by default), from the project's folder.
 */
package server;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves every request through one handler that routes on the method and path joined as a single
 * string, so a query string or a different method falls through to 404. It binds only to
 * 127.0.0.1. Posted results live only in memory, and a later post for the same user and quiz
 * replaces the earlier one. Any runtime or I/O error while routing becomes a 400 with the
 * exception text. Image requests keep only the file name and look in the data file's folder. Each
 * imageUrl is built from the request's Host header. A port of 0 lets start report the free port it
 * got.
 */
public class StandInServer {
    /** The data file's content; a test may change it while the server runs. */
    public final JsonObject data;
    private final Path folder;
    private final HttpServer http;
    /** The posted results: user id -> quiz id -> the latest result. */
    private final Map<Integer, Map<Integer, JsonObject>> results = new ConcurrentHashMap<>();

    public StandInServer(Path dataFile, int port) throws IOException {
        folder = dataFile.getParent();
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts serving; returns the port. */
    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            if (route.equals("POST /login")) {
                login(exchange, readBody(exchange));
            } else if (route.equals("GET /modules") || route.equals("GET /quizzes") || route.equals("GET /superstars")) {
                String name = route.substring(5);
                send(exchange, 200, wrap(name, data.get(name)));
            } else if (route.equals("GET /promotions")) {
                send(exchange, 200, wrap("promotions", promotions(exchange.getRequestHeaders().getFirst("Host"))));
            } else if (route.equals("GET /results")) {
                int userId = Integer.parseInt(exchange.getRequestURI().getQuery().replace("userId=", ""));
                send(exchange, 200, wrap("results", userResults(userId)));
            } else if (route.equals("POST /results")) {
                JsonObject result = readBody(exchange);
                results.computeIfAbsent(result.get("userId").getAsInt(), id -> new LinkedHashMap<>())
                        .put(result.get("quizId").getAsInt(), result);
                send(exchange, 200, result);
            } else if (route.startsWith("GET /images/")) {
                byte[] image = Files.readAllBytes(folder.resolve(Paths.get(route.substring(12)).getFileName()));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            } else {
                send(exchange, 404, message("Not found: " + route));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 400, message("Bad request: " + e));
        }
    }

    private void login(HttpExchange exchange, JsonObject credentials) throws IOException {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userName").equals(credentials.get("userName")) && user.get("password").equals(credentials.get("password"))) {
                JsonObject answer = new JsonObject();
                answer.add("userId", user.get("userId"));
                answer.add("name", user.get("name"));
                send(exchange, 200, answer);
                return;
            }
        }
        send(exchange, 401, message("Wrong user name or password."));
    }

    /** The promotions, each with the address of its image on this server. */
    private JsonArray promotions(String host) {
        JsonArray promotions = data.getAsJsonArray("promotions").deepCopy();
        for (JsonElement promotion : promotions) {
            promotion.getAsJsonObject().addProperty("imageUrl",
                    "http://" + host + "/images/" + promotion.getAsJsonObject().get("image").getAsString());
        }
        return promotions;
    }

    private JsonArray userResults(int userId) {
        JsonArray list = new JsonArray();
        results.getOrDefault(userId, Map.of()).values().forEach(list::add);
        return list;
    }

    private static JsonObject wrap(String name, JsonElement list) {
        JsonObject object = new JsonObject();
        object.add(name, list);
        return object;
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static JsonObject readBody(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StandInServer(Paths.get("stubs", "data.json"), port).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }
}
