// Stands in for the app's backend: the HTTP API under R.string.mts_base_url, the CAM URL
// (R.string.cam_url: remote settings, push registrations and openings) and the pictures, streams
// and mixtapes its data names; for the Audience Manager server that assets/ADBMobileConfig.json
// names (see Audience); and for Facebook's Graph API, which the host routes to /graph/ (see Graph).
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Loopback HTTP server answering every act of MTSAPI on {@code /live/{lang}}, the CAM settings,
 * push registrations and push openings on {@code /cam}, the audience signals on {@code /event},
 * Facebook's Graph API on {@code /graph/} and the files of stubs/api/files on {@code /files/}.
 * Catalogue and CAM settings data is read at start from stubs/api/data (paths relative to the
 * project root); accounts, votes, form answers, push registrations and openings and Graph actions
 * are kept in memory.
 */
public final class ApiServer {

    static final String ROOT = "stubs/api/";

    private static ApiServer running;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final Audience audience;
    private final JsonObject camSettings;
    private final Graph graph;
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Map<String, String>> pushRegistrations = new HashMap<>();
    private final List<String> pushOpenings = new ArrayList<>();
    private boolean filesHeld;

    private ApiServer(int port) throws IOException {
        catalogue = new Catalogue("http://127.0.0.1:" + port);
        camSettings = Catalogue.load("cam.json", "http://127.0.0.1:" + port).getAsJsonObject();
        accounts = new Accounts(read("accounts.json").getAsJsonObject());
        audience = new Audience(read("segments.json").getAsJsonArray());
        graph = new Graph(read("facebook.json").getAsJsonObject().getAsJsonArray("users"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/live/", this::live);
        server.createContext("/cam", this::cam);
        server.createContext("/event", exchange ->
                send(exchange, Reply.ok(audience.signal(parse(exchange.getRequestURI().getRawQuery())))));
        server.createContext("/graph/", this::graph);
        server.createContext("/files/", this::file);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server on the port, or returns the one already running.
     */
    public static synchronized ApiServer start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * The next {@code times} requests for the act answer HTTP 500.
     */
    public synchronized void failNext(String act, int times) {
        failures.put(act, times);
    }

    /**
     * The push registrations CAM holds now, one form a device.
     */
    public List<Map<String, String>> pushRegistrations() {
        synchronized (pushRegistrations) {
            return new ArrayList<>(pushRegistrations.values());
        }
    }

    /**
     * The request ids of the push openings CAM was told of, in order.
     */
    public List<String> pushOpenings() {
        synchronized (pushOpenings) {
            return new ArrayList<>(pushOpenings);
        }
    }

    /**
     * The Open Graph actions posted to the Graph stand-in, in order: user id, action and its
     * parameters.
     */
    public List<Map<String, String>> graphActions() {
        return graph.actions();
    }

    /**
     * While held, a file answer stops after its first 8 KB until {@link #releaseFiles()} (or 10 s),
     * as a slow network would.
     */
    public synchronized void holdFiles() {
        filesHeld = true;
    }

    public synchronized void releaseFiles() {
        filesHeld = false;
        notifyAll();
    }

    private synchronized void awaitRelease() {
        long end = System.currentTimeMillis() + 10_000;
        while (filesHeld && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private synchronized boolean takeFailure(String act) {
        Integer left = failures.get(act);
        if (left == null || left <= 0) {
            return false;
        }
        failures.put(act, left - 1);
        return true;
    }

    private void live(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String act = String.valueOf(query.get("act"));
        Reply reply;
        try {
            reply = takeFailure(act) ? Reply.error(500, "server error") : answer(act, query, form, exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e.getMessage());
        }
        send(exchange, reply);
    }

    private Reply answer(String act, Map<String, String> query, Map<String, String> form, HttpExchange exchange) {
        switch (act) {
            case "get_mobile_setup": return Reply.ok(catalogue.setup);
            case "get_mobile_layout": return Reply.ok(catalogue.layout);
            case "get_mobile_market_form": return Reply.ok(catalogue.form);
            case "put_mobile_market_form": return catalogue.putForm(query.get("device_id"), form);
            case "get_premium": return catalogue.premium(Double.parseDouble(need(query, "lt")), Double.parseDouble(need(query, "lg")));
            case "get_cur": return catalogue.current(need(query, "id_wr"));
            case "get_plist": return catalogue.playlist(Integer.parseInt(need(query, "id_wr")));
            case "rec_votes": return catalogue.vote(exchange.getRequestHeaders().getFirst("User-Agent"), query);
            case "get_mixtape": return Reply.ok(catalogue.mixtapes);
            case "get_podcasts": return Reply.ok(catalogue.podcasts);
            case "get_mood": return Reply.ok(catalogue.mood);
            case "get_frequencies": return Reply.ok(catalogue.frequencies);
            case "get_video_replay": return Reply.ok(catalogue.videos());
            case "create_account": return accounts.create(form);
            case "get_account_token": return accounts.token(form);
            case "login": return accounts.login(form);
            case "facebook_login": return accounts.facebookLogin(form);
            case "update_account": return accounts.update(form);
            case "change_account_password": return accounts.changePassword(form);
            case "ask_reset_account_password": return accounts.askReset(form);
            case "remove_account_by_token": return accounts.remove(form);
            case "get_account_marketing": return accounts.marketing(form);
            case "update_account_marketing": return accounts.updateMarketing(form);
            default: return Reply.error(404, "unknown act " + act);
        }
    }

    /**
     * CAM: GET answers the app's settings; a POST with push_request_id records that push's
     * opening; a push registration (REGISTER) keeps the form by device id, UNREGISTER drops it.
     */
    private void cam(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, Reply.ok(camSettings));
            return;
        }
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String requestId = form.get("push_request_id");
        if (requestId != null) {
            synchronized (pushOpenings) {
                pushOpenings.add(requestId);
            }
            send(exchange, Reply.empty());
            return;
        }
        String deviceId = form.get("device_id");
        String action = form.get("action");
        if (!"POST".equals(exchange.getRequestMethod()) || deviceId == null || action == null) {
            send(exchange, Reply.error(400, "device_id and action required"));
            return;
        }
        synchronized (pushRegistrations) {
            if ("UNREGISTER".equals(action)) {
                pushRegistrations.remove(deviceId);
            } else {
                pushRegistrations.put(deviceId, form);
            }
        }
        send(exchange, Reply.empty());
    }

    /**
     * A Graph request: the path after /graph/ and its API version, the query and the form body
     * (gzipped as the Facebook SDK sends it, an empty one too) as its parameters.
     */
    private void graph(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        Map<String, String> parameters = parse(exchange.getRequestURI().getRawQuery());
        parameters.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().replaceFirst("^/graph/(v\\d+\\.\\d+/)?", "");
        send(exchange, graph.answer(exchange.getRequestMethod(), path, parameters));
    }

    /**
     * Serves the file named by the last path segment; a picture the data names without a file of
     * its own is the placeholder picture, a mixtape archive the sample archive.
     */
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path file = Paths.get(ROOT, "files", name);
        if (!Files.isRegularFile(file) && name.endsWith(".png")) {
            file = Paths.get(ROOT, "files", "placeholder.png");
        } else if (!Files.isRegularFile(file) && name.endsWith(".zip")) {
            file = Paths.get(ROOT, "files", "mixtape.zip");
        }
        if (name.isEmpty() || !Files.isRegularFile(file)) {
            send(exchange, Reply.error(404, "no file " + name));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".zip") ? "application/zip" : "text/html; charset=UTF-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, Files.size(file));
        byte[] bytes = Files.readAllBytes(file);
        try (OutputStream out = exchange.getResponseBody()) {
            int first = Math.min(bytes.length, 8192);
            out.write(bytes, 0, first);
            out.flush();
            awaitRelease();
            out.write(bytes, first, bytes.length - first);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reads a data file of stubs/api/data (JSON; lines starting with // are comments).
     */
    static JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(ROOT, "data", name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    static String need(Map<String, String> values, String key) {
        String value = values.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(key + " missing");
        }
        return value;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * An answer: HTTP status and JSON body.
     */
    static final class Reply {

        final int status;
        final JsonElement body;

        private Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        /**
         * 200 with an empty JSON object: the answer of an act that returns nothing (fmt=json).
         */
        static Reply empty() {
            return new Reply(200, new JsonObject());
        }

        static Reply status(int status, JsonElement body) {
            return new Reply(status, body);
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return new Reply(status, body);
        }
    }
}
