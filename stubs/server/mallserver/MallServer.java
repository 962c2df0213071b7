// Stand-in for the mall's server, which can't be reached from here: a small HTTP server on this
// machine's loopback that answers every API call of URLManager.getAPIUrl, and the images the app
// fetches, from the data files in stubs/server/data and the state the app posts to it.
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers in the app's shapes: {"resultCode": "0000", "resultData": ...}, or another code with a
 * "resultMessage". App info, categories, guide-search data and the catalogue come from the data
 * files ("{host}" in them becomes this server's address); devices (token, push alert, account
 * link, read pushes) are kept per device id from the AES "p" parameter the app posts; carts are
 * kept per "frontend" session cookie, filled by the mall page's /checkout/cart/add.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=mallserver.MallServer -Dexec.args="PORT [DATA_DIR]"
 */
public class MallServer {
    /** The key AES256Util encrypts with; the IV is its first 16 bytes. */
    private static final byte[] KEY = "zalnelor-mall-app-aes256-key-32b".getBytes(StandardCharsets.UTF_8);

    private final HttpServer mHttp;
    private final Path mData;
    private final Path mUploads;
    private final Map<String, JsonObject> mDevices = new ConcurrentHashMap<>();
    private final Map<String, Integer> mCarts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        MallServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("mall server on " + server.url() + " (set -Dmall.host=" + server.url() + ")");
    }

    public static MallServer start(int port, Path dataDir) throws IOException {
        return new MallServer(port, dataDir);
    }

    private MallServer(int port, Path dataDir) throws IOException {
        mData = dataDir;
        mUploads = Files.createTempDirectory("mall-uploads");
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        mHttp.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** A device as the app registered it: its fields, "pushalert", "cid" and "read" ids. */
    public JsonObject device(String deviceId) {
        return mDevices.get(deviceId);
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/appinfo/info.json": {
                JsonObject data = new JsonObject();
                data.add("android", file("appinfo.json", host));
                ok(ex, data);
                return;
            }
            case "/gapp/category":
                ok(ex, file("category.json", host));
                return;
            case "/gapp/search":
                ok(ex, file("guide_search.json", host));
                return;
            case "/gapp/cart": {
                JsonObject data = new JsonObject();
                String session = session(ex);
                data.addProperty("cartCount", String.valueOf(session == null ? 0 : mCarts.getOrDefault(session, 0)));
                ok(ex, data);
                return;
            }
            case "/checkout/cart/add": {
                String session = session(ex);
                if (session == null) {
                    fail(ex, "1001", "no session");
                    return;
                }
                int count = mCarts.merge(session, Integer.parseInt(form(ex).getOrDefault("qty", "1")), Integer::sum);
                JsonObject data = new JsonObject();
                data.addProperty("cartCount", String.valueOf(count));
                ok(ex, data);
                return;
            }
            case "/autocomplete.php":
                ok(ex, suggest(query(ex).getOrDefault("q", ""), host));
                return;
            case "/mobileapp/devices/updateRead":
                device(ex, form(ex), host);
                return;
            case "/gapp/review/upload":
                upload(ex, host);
                return;
            default:
                if (path.startsWith("/mobileapp/devices/")) {
                    Map<String, String> form = form(ex);
                    device(ex, decrypt(form.get("p")), host);
                } else if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                    Path dir = path.startsWith("/images/") ? mData.resolve("images") : mUploads;
                    Path file = dir.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
                    if (file.startsWith(dir) && Files.isRegularFile(file)) {
                        send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                    } else {
                        send(ex, 404, "text/plain", new byte[0]);
                    }
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
        }
    }

    /** The device calls: each needs the device id, and is kept under it. */
    private void device(HttpExchange ex, Map<String, String> p, String host) throws IOException {
        String path = ex.getRequestURI().getPath();
        String deviceId = p.get("deviceid");
        if (deviceId == null || deviceId.isEmpty()) {
            fail(ex, "1002", "deviceid is required");
            return;
        }
        JsonObject device = mDevices.computeIfAbsent(deviceId, id -> {
            JsonObject d = new JsonObject();
            d.addProperty("pushalert", "enabled");
            d.add("read", new JsonArray());
            return d;
        });
        JsonObject data = new JsonObject();
        synchronized (device) {
            if (path.endsWith("/set")) {
                if (p.get("devicetoken") == null || p.get("devicetoken").isEmpty()) {
                    fail(ex, "1003", "devicetoken is required");
                    return;
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    device.addProperty(e.getKey(), e.getValue());
                }
            } else if (path.endsWith("/view")) {
                data.addProperty("pushalert", device.get("pushalert").getAsString());
            } else if (path.endsWith("/alert")) {
                int alert = "1".equals(p.get("alert")) ? 1 : 0;
                device.addProperty("pushalert", alert == 1 ? "enabled" : "disabled");
                data.addProperty("alert", alert);
            } else if (path.endsWith("/user")) {
                device.addProperty("cid", p.get("cid"));
                data.addProperty("cid", p.get("cid"));
            } else if (path.endsWith("/updateRead")) {
                device.getAsJsonArray("read").add(p.get("id"));
                data.addProperty("id", p.get("id"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        }
        ok(ex, data);
    }

    /** Autocomplete: the catalogue's products, categories and pages whose names hold q. */
    private JsonObject suggest(String q, String host) throws IOException {
        String needle = q.toLowerCase(Locale.ROOT);
        JsonObject catalog = file("catalog.json", host);
        JsonArray products = new JsonArray();
        int count = 0;
        for (JsonElement e : catalog.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                if (++count <= 5) {
                    products.add(product);
                }
            }
        }
        JsonArray categories = new JsonArray();
        collect(file("category.json", host).getAsJsonArray("categories"), needle, categories);
        JsonArray pages = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("pages")) {
            if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                pages.add(e);
            }
        }
        JsonObject all = new JsonObject();
        all.addProperty("count", count);
        all.addProperty("url", host + "/catalogsearch/result?q=" + URLEncoder.encode(q, "UTF-8"));
        JsonArray allResult = new JsonArray();
        allResult.add(all);
        JsonObject data = new JsonObject();
        data.add("products", products);
        data.add("categories", categories);
        data.add("pages", pages);
        data.add("allResult", allResult);
        return data;
    }

    private static void collect(JsonArray items, String needle, JsonArray out) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                JsonObject hit = new JsonObject();
                hit.add("id", item.get("id"));
                hit.add("name", item.get("name"));
                hit.add("url", item.get("url"));
                out.add(hit);
            }
            if (item.has("items")) {
                collect(item.getAsJsonArray("items"), needle, out);
            }
        }
    }

    /** A review image: the multipart part "file" is kept and its address handed to the page. */
    private void upload(HttpExchange ex, String host) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        byte[] file = type == null || !type.contains("boundary=") ? null
                : part(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1));
        if (file == null || file.length == 0) {
            send(ex, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = "review-" + System.nanoTime() + ".jpg";
        Files.write(mUploads.resolve(name), file);
        JsonObject data = new JsonObject();
        data.addProperty("imageUrl", host + "/uploads/" + name);
        data.addProperty("size", file.length);
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "0000");
        answer.add("resultData", data);
        // the app appends the answer to the page's callback name: it is the call's argument list
        send(ex, 200, "text/plain", ("(" + answer + ")").getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the part named "file" in a multipart body. */
    private static byte[] part(byte[] body, byte[] boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String piece : text.split(java.util.regex.Pattern.quote(mark))) {
            int headerEnd = piece.indexOf("\r\n\r\n");
            if (headerEnd > 0 && piece.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = piece.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private JsonObject file(String name, String host) throws IOException {
        String text = new String(Files.readAllBytes(mData.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
    }

    private static String session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("frontend")) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return parse(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = query(ex);
        form.putAll(parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        return form;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return map;
    }

    /** The "p" parameter: AES-256/CBC, Base64, holding a JSON object of plain fields. */
    private static Map<String, String> decrypt(String p) {
        Map<String, String> fields = new HashMap<>();
        if (p == null) {
            return fields;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];
            System.arraycopy(KEY, 0, iv, 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            String json = new String(cipher.doFinal(Base64.getMimeDecoder().decode(p)), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            // a parameter that does not decrypt carries no fields
        }
        return fields;
    }

    private static void ok(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "0000");
        answer.add("resultData", data);
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(HttpExchange ex, String code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("resultMessage", message);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
