package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in server for the hosts the app can't reach here (its backend, the payment gateway's order
 * endpoint and the call provider's live-call data), on one port of 127.0.0.1:
 * <pre>
 * POST /json/astro_json.php                  backend actions (form or multipart, field "action")
 * GET  /json/docupload/&lt;file&gt;                files uploaded into chats
 * GET  /admin/images/&lt;file&gt;, /images/banner_img/&lt;file&gt;   astrologer, welcome and banner images (PNG)
 * POST /v1/orders                            payment-order creation (basic auth); never marks anything paid
 * GET  /live_call_dat_get.php[?call_id=]     live data of a call (the latest without call_id)
 * POST /astro/accept|reject|message|end?chat_order_id=&amp;reason=&amp;text=   the astrologer's app
 * POST /astro/advance?seconds=               moves the stand-in's clock on
 * </pre>
 * Run: {@code java backend.BackendStub <port>}; the seed file is stubs/backend/seed.json (property backend.seed).
 */
public final class BackendStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Backend backend;
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private volatile long delayMs;

    private BackendStub(int port, JsonObject seed) throws IOException {
        backend = new Backend(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a stand-in seeded afresh; port 0 takes a free port. */
    public static BackendStub start(int port) {
        try {
            String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), UTF_8);
            BackendStub stub = new BackendStub(port, GSON.fromJson(seed, JsonObject.class));
            Backend.log("listening on " + stub.baseUrl());
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last one-time code "sent" to this email or phone, or null. */
    public String lastOtp(String emailOrPhone) {
        return backend.lastOtp(emailOrPhone);
    }

    /** Same as POST /astro/&lt;op&gt; with the given name/value pairs; the answer holds the push message for the app. */
    public JsonObject astro(String op, String... nameValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) p.put(nameValues[i], nameValues[i + 1]);
        return backend.astro(op, p);
    }

    /** Answers the next request for this backend action with this HTTP status and no JSON, as a failing server does. */
    public void refuseNext(String action, int status) {
        refusals.put(action, status);
    }

    /** Answers each later request this many milliseconds late, as over a slow network. */
    public void slowDown(long millis) {
        delayMs = millis;
    }

    /** The live state (users, astrologers, settings, orders, calls, ...); change it only while no request runs. */
    public JsonObject data() {
        return backend.db;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (delayMs > 0) Thread.sleep(delayMs);
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, p, files);
            else if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), p);
            Integer refused = path.equals("/json/astro_json.php") ? refusals.remove(p.getOrDefault("action", "")) : null;
            if (refused != null) {
                send(ex, refused, "text/plain", "Refused".getBytes(UTF_8));
            } else if (path.equals("/json/astro_json.php")) {
                JsonObject r = backend.action(p.getOrDefault("action", ""), p, files);
                Backend.log(p.get("action") + " -> " + (r.has("status") ? r.get("status") : r.get("success")) + " " + Backend.s(r, "message"));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
            } else if (path.startsWith("/json/docupload/")) {
                file(ex, backend.docs.get(name), name);
            } else if (path.startsWith("/admin/images/") || path.startsWith("/images/banner_img/")) {
                file(ex, backend.hasImage(name) ? png(name) : null, name);
            } else if (path.equals("/v1/orders")) {
                orders(ex, body);
            } else if (path.equals("/live_call_dat_get.php")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(backend.liveCall(p.get("call_id"))).getBytes(UTF_8));
            } else if (path.startsWith("/astro/")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(backend.astro(name, p)).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void orders(HttpExchange ex, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization"), keys = "";
        try {
            if (auth != null && auth.startsWith("Basic ")) keys = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        boolean authed = keys.matches("[^:]+:.+");
        JsonObject json = GSON.fromJson(new String(body, UTF_8), JsonObject.class);
        JsonObject order = authed ? backend.paymentOrder(json == null ? new JsonObject() : json) : null;
        String error = authed ? "The amount must be a whole number of at least 1" : "Authentication failed";
        send(ex, order != null ? 200 : authed ? 400 : 401, "application/json; charset=utf-8", GSON.toJson(order != null ? order
                : Backend.obj("error", Backend.obj("code", "BAD_REQUEST_ERROR", "description", error))).getBytes(UTF_8));
    }

    private static void file(HttpExchange ex, byte[] bytes, String name) throws IOException {
        String type = URLConnection.guessContentTypeFromName(name);
        if (bytes == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        else send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Text parts go to p; a file part's name maps to its file name in p and to its bytes in files. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!n.find()) continue;
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (f.find()) {
                p.put(n.group(1), f.group(1));
                files.put(n.group(1), content.getBytes(ISO_8859_1));
            } else p.put(n.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
        }
    }

    /** A small solid-colour PNG, the colour taken from the name. */
    static byte[] png(String name) {
        int size = 48, rgb = name.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.writeBytes(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
