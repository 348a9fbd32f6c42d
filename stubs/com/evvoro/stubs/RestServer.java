// Stands for the app's REST backend (every https://*.example host the code names, and
// communications/v1 under api.app-backend.example): one HTTPS server on 127.0.0.1:443 with one
// dispatcher; state lives in State, the endpoints in the
// *Routes classes, media in Media. Starting it starts Signalling and CallUdp too. Start on its own
// with main(); tests call start() once per JVM.
package com.evvoro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RestServer {
    /** The system property (JVM-wide) holding what closes the servers that have port 443 and the UDP ports. */
    private static final String PORT_OWNER = "evvoro.stubs.rest.server";
    private static RestServer running;

    final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final boolean verbose;
    private AutoCloseable server;

    interface Route {
        Object handle(Call c) throws Exception;
    }

    /** An answer other than 200: its status and JSON body. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Map<String, Object> body;

        ApiError(int status, String message) {
            this(status, Json.obj("message", message));
        }

        ApiError(int status, Map<String, Object> body) {
            super(String.valueOf(body.get("message")));
            this.status = status;
            this.body = body;
        }
    }

    /** One request: path, query, JSON or form fields, uploaded files, raw bytes. */
    static final class Call {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] raw = new byte[0];
        String arg = "";

        Call(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** A body field as text: numbers without a fraction print as integers, missing gives "". */
        String str(String key) {
            Object v = body.get(key);
            if (v == null) return "";
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return String.valueOf(v).trim();
        }

        long num(String key, long fallback) {
            try {
                return new java.math.BigDecimal(str(key)).longValueExact();
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        long queryNum(String key, long fallback) {
            try {
                return Long.parseLong(query.getOrDefault(key, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean bool(String key) {
            Object v = body.get(key);
            return Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(String.valueOf(v)) || "1".equals(str(key));
        }

        List<?> list(String key) {
            Object v = body.get(key);
            if (v instanceof List) return (List<?>) v;
            throw new ApiError(400, key + " must be a list");
        }

        /** A required field; a missing or blank one is a malformed body. */
        String need(String key) {
            String v = str(key);
            if (v.isEmpty()) throw new ApiError(400, key + " is required");
            return v;
        }
    }

    private RestServer(boolean verbose) {
        this.verbose = verbose;
        AccountRoutes.register(this);
        MoneyRoutes.register(this);
        CreatorRoutes.register(this);
        CommsRoutes.register(this);
    }

    public static void main(String[] args) throws Exception {
        running = new RestServer(true);
        running.listen();
        System.out.println("REST backend stand-in listening on https://127.0.0.1:443, signalling on wss://127.0.0.2:443/ws/,"
                + " call server UDP on 11729 and 12729");
    }

    /**
     * Starts the server once per class loader and returns it. Robolectric gives each sandbox its
     * own copy of this class (and of the app and the Firebase stand-in), so the copy whose test
     * calls this takes port 443 over from another sandbox's, keeping its own state.
     */
    public static synchronized RestServer start() throws Exception {
        if (running == null) running = new RestServer(false);
        if (running.server == null || System.getProperties().get(PORT_OWNER) != running.server) running.listen();
        return running;
    }

    /** Closes whatever holds the ports, so that nothing answers the app until the next start(). */
    public static synchronized void stop() throws Exception {
        Object owner = System.getProperties().remove(PORT_OWNER);
        if (owner instanceof AutoCloseable) ((AutoCloseable) owner).close();
    }

    private void listen() throws Exception {
        Object previous = System.getProperties().get(PORT_OWNER);
        if (previous instanceof AutoCloseable) ((AutoCloseable) previous).close();
        char[] pass = System.getProperty("evvoro.stubs.keystorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("evvoro.stubs.keystore", "target/stubs/server.p12"))) {
            keys.load(in, pass);
        }
        // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS can no longer initialise with.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "rest-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        server = Signalling.listen(state, tls, http);
        System.getProperties().put(PORT_OWNER, server);
    }

    void route(String key, Route r) {
        routes.put(key, r);
    }

    /** The caller's account from the Bearer header or the body's "token"; anything else is 401. */
    State.Account me(Call c) {
        String auth = c.header("Authorization");
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : c.str("token");
        State.Account a = token.isEmpty() ? null : state.byToken.get(token);
        if (a == null) throw new ApiError(401, "invalid token");
        a.lastActive = State.now();
        return a;
    }

    private Route find(Call c) {
        Route r = routes.get(c.method + " " + c.path);
        String[] parts = c.path.split("/");
        // One segment may be an id, routed as "*" and handed over in Call.arg.
        for (int k = 0; r == null && k < parts.length; k++) {
            String[] copy = parts.clone();
            copy[k] = "*";
            r = routes.get(c.method + " " + String.join("/", copy) + "/");
            if (r != null) c.arg = parts[k];
        }
        return r;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        Call c = new Call(ex);
        try {
            Route r = find(c);
            if (r == null && ("GET".equals(c.method) || "HEAD".equals(c.method))) {
                serveMedia(ex, c);
                return;
            }
            if (r == null) throw new ApiError(404, "no such endpoint");
            readBody(c);
            synchronized (state) {
                answer = r.handle(c);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = e.body;
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = Json.obj("message", "malformed request: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = Json.obj("message", String.valueOf(e));
        }
        if (verbose) System.out.println(c.method + " " + ex.getRequestURI() + " -> " + status);
        if (answer == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        send(ex, status, Json.write(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    private void serveMedia(HttpExchange ex, Call c) throws IOException {
        String host = c.header("Host").replaceFirst(":443$", "").toLowerCase();
        Object[] item = state.media.get(host, "/" + c.path);
        if (verbose) System.out.println(c.method + " " + host + ex.getRequestURI() + " -> " + (item == null ? 404 : 200));
        if (item == null) {
            send(ex, 404, "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(ex, 200, (byte[]) item[0], (String) item[1]);
        }
    }

    private static void readBody(Call c) throws IOException {
        try (InputStream in = c.ex.getRequestBody()) {
            c.raw = in.readAllBytes();
        }
        String type = c.header("Content-Type").toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            multipart(c, c.header("Content-Type").replaceFirst("(?i).*boundary=", "").replace("\"", ""));
        } else if (type.startsWith("application/json") && c.raw.length > 0) {
            Object parsed = Json.parse(new String(c.raw, StandardCharsets.UTF_8));
            if (!(parsed instanceof Map)) throw new ApiError(400, "body must be a JSON object");
            @SuppressWarnings("unchecked") Map<String, Object> body = (Map<String, Object>) parsed;
            c.body = body;
        }
    }

    /** Splits a multipart/form-data body into fields (body) and files (files), byte for byte. */
    private static void multipart(Call c, String boundary) {
        String all = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) c.files.put(name.group(1), data);
            else c.body.put(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }
}
