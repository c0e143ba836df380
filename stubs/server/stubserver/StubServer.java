package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud-disk server that the app reaches under api.cloud.example,
 * upload.cloud.example, files.cloud.example, service.example, api.files.example,
 * api.filestore.example and up.sinastorage.com (the real service can't be had). One plain-JDK
 * HTTP server on 127.0.0.1 with its own data ({@link StubData}); every answer is computed from it.
 *
 * <p>Core API, for the handler files (RestHandlers: the app's com.sina.vdisk2.rest.api
 * interfaces; another file may add the older SDK's calls the same way):
 * <ul>
 *   <li>{@code StubServer.start(port)}: starts on 127.0.0.1 (port 0 = a free port);
 *       {@code StubServer.startLocal()} also sets the system property {@value #HOST_PROPERTY} to
 *       {@link #url()}, which points every host the app names at this server.
 *       {@code main(args)} runs it standalone (args[0] = port, default 8089).</li>
 *   <li>{@code data()}: the one {@link StubData}; lock it ({@code synchronized (data)}) while
 *       reading or changing it. Handlers are called with it already locked.</li>
 *   <li>{@code on(method, pathRegex, handler)}: adds a route; the regex is matched against the
 *       whole raw request path, its groups are read URL-decoded with {@code ex.group(i)}.
 *       Routes are tried in the order added; method "*" matches any method.</li>
 *   <li>{@link Ex}: the request (method, path, {@code param(name)} from query and url-encoded
 *       form, {@code header}, {@code body()}, {@code parts()} for multipart) and the answer
 *       ({@code json}, {@code bytes}, {@code status}). {@code ex.account()} is the signed-in
 *       account or a 401. Throwing {@link Fail} answers with the API's error body
 *       {@code {"error_detail_code":"40003","error":"40003:..."}}.</li>
 *   <li>{@code requests()}: "METHOD /path" of every request served, in order.</li>
 * </ul>
 */
public final class StubServer {

    /** The setting read by the app (com.sina.vdisk2.rest.LocalHosts): base URL of this server. */
    public static final String HOST_PROPERTY = "vdisk.server";

    public interface Handler {
        void handle(Ex ex) throws IOException;
    }

    /** An API error: HTTP status plus the server's error code and message. */
    public static final class Fail extends RuntimeException {
        public final int status;
        public final int code;

        public Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final StubData data = new StubData();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        RestHandlers.register(this);
        OldSdkHandlers.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static StubServer startLocal() throws IOException {
        StubServer server = start(0);
        System.setProperty(HOST_PROPERTY, server.url());
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server at " + server.url()
                + " (run the app with -D" + HOST_PROPERTY + "=" + server.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public StubData data() {
        return data;
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
        if (url().equals(System.getProperty(HOST_PROPERTY))) {
            System.clearProperty(HOST_PROPERTY);
        }
    }

    public StubServer on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Ex ex = new Ex(exchange);
        requests.add(ex.method() + " " + ex.path());
        try {
            for (Route route : routes) {
                if (!route.method.equals("*") && !route.method.equals(ex.method())) continue;
                Matcher m = route.pattern.matcher(exchange.getRequestURI().getRawPath());
                if (!m.matches()) continue;
                ex.matcher = m;
                synchronized (data) {
                    route.handler.handle(ex);
                }
                return;
            }
            throw new Fail(404, 40001, "no such call: " + ex.method() + " " + ex.path());
        } catch (Fail f) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("error_detail_code", String.valueOf(f.code));
            body.put("error", f.code + ":" + f.getMessage());
            body.put("request", ex.path());
            ex.json(f.status, body);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.json(500, Collections.singletonMap("error", "50001:" + e));
        } finally {
            exchange.close();
        }
    }

    /** One request and its answer. */
    public final class Ex {
        private final HttpExchange exchange;
        private Matcher matcher;
        private byte[] body;
        private Map<String, String> params;
        private Map<String, Part> parts;

        Ex(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        /** A group of the route's regex, URL-decoded; "" when the group matched nothing. */
        public String group(int i) {
            String g = matcher.group(i);
            return g == null ? "" : decode(g);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) body = readAll(exchange.getRequestBody());
            return body;
        }

        /** A query or url-encoded form parameter, or null. */
        public String param(String name) throws IOException {
            if (params == null) {
                params = new LinkedHashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body(), StandardCharsets.UTF_8), params);
                }
            }
            return params.get(name);
        }

        public String param(String name, String fallback) throws IOException {
            String v = param(name);
            return v == null ? fallback : v;
        }

        /** A required parameter; a 400 with code 40002 when absent. */
        public String need(String name) throws IOException {
            String v = param(name);
            if (v == null || v.isEmpty()) throw new Fail(400, 40002, "missing " + name);
            return v;
        }

        /** The parts of a multipart/form-data body by name. */
        public Map<String, Part> parts() throws IOException {
            if (parts == null) parts = Part.parse(header("Content-Type"), body());
            return parts;
        }

        /** The account whose token the Authorization header carries, or a 401. */
        public StubData.Account account() {
            StubData.Account a = data.byToken(StubData.tokenOf(header("Authorization")));
            if (a == null) throw new Fail(401, 40101, "invalid token");
            return a;
        }

        public void json(int status, Object value) throws IOException {
            bytes(status, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public void json(Object value) throws IOException {
            json(200, value);
        }

        public void header(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        public void status(int status) throws IOException {
            exchange.sendResponseHeaders(status, -1);
        }

        public void bytes(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> out = new LinkedHashMap<>();
            if (contentType == null || !contentType.contains("boundary=")) return out;
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = attribute(headers, "name");
                out.put(name == null ? String.valueOf(out.size()) : name,
                        new Part(name, attribute(headers, "filename"), content));
                pos = next;
            }
            return out;
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
