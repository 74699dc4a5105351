// Stand-in for the tower web server (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that logs users in and looks towers up, reading its users and towers from a data file.
// Start: java stubs/test/towerserver/TowerServer.java <port> stubs/test/towerserver/towers.txt
package towerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TowerServer {

    /** The tower columns, in the order of a "tower;" line of the data file. */
    static final String[] COLUMNS = {"Code", "City", "Province", "Region", "State", "Address", "Carrier",
            "Latitude", "Longitude", "Technology"};
    static final long TOKEN_LIFE_MS = 60 * 60 * 1000;

    final Map<String, String> users = new HashMap<>();
    final List<String[]> towers = new ArrayList<>();
    /** Token to its expiry in epoch milliseconds. */
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    HttpServer server;

    /**
     * Reads "user;email;password" and "tower;Code;City;...;Technology" lines; others are skipped.
     */
    public TowerServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            if (f[0].equals("user") && f.length == 3) {
                users.put(f[1], f[2]);
            } else if (f[0].equals("tower") && f.length == COLUMNS.length + 1) {
                String[] tower = new String[COLUMNS.length];
                System.arraycopy(f, 1, tower, 0, tower.length);
                towers.add(tower);
            }
        }
    }

    /** Listens on 127.0.0.1; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/authentication/", this::login);
        server.createContext("/api/v1/search/getbtstower", this::search);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void login(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String email = jsonString(body, "email");
        String password = jsonString(body, "password");
        if (!"POST".equals(ex.getRequestMethod()) || email == null || !users.containsKey(email)
                || !users.get(email).equals(password)) {
            answer(ex, 401, "{\"error\":\"wrong email or password\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
        answer(ex, 200, "{\"token\":[\"" + token + "\"]}");
    }

    void search(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            answer(ex, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        // The app posts its parameters as a form.
        String code = param(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "code");
        StringBuilder features = new StringBuilder();
        for (String[] tower : towers) {
            if (tower[0].equals(code)) {
                features.append(features.length() == 0 ? "" : ",").append("{\"properties\":{");
                for (int i = 0; i < COLUMNS.length; i++) {
                    boolean number = COLUMNS[i].equals("Latitude") || COLUMNS[i].equals("Longitude");
                    features.append(i == 0 ? "" : ",").append('"').append(COLUMNS[i]).append("\":")
                            .append(number ? tower[i] : "\"" + tower[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                }
                features.append("}}");
            }
        }
        long newExpiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
        tokens.put(token, newExpiry);
        ex.getResponseHeaders().set("X-Renewed-Token", token);
        ex.getResponseHeaders().set("X-Renewed-Token-Expire", Long.toString(newExpiry));
        answer(ex, 200, "{\"bts\":{\"features\":[" + features + "]}}");
    }

    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static String param(String encoded, String name) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new TowerServer(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("Tower server on http://127.0.0.1:" + port + " (web_url)");
    }
}
