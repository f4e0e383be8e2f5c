// Stand-in for the app's content server (not rebuilt). It answers every request the app makes
// by its path, whatever the host (the app reaches it through the JVM proxy
// setting http.proxyHost/http.proxyPort, so requests arrive with absolute URIs): JSON lists,
// details, likes, sign-up forms, banners, the version record, /webview pages and media files.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    /**
     * A list path: the kind of items it serves, a fixed filter, whether it pages by createtime, and
     * which request parameters filter which item fields ("param=field"; an empty or absent value
     * does not filter, except for a spec ending in "!", which always compares, absent being "").
     */
    private record ListRoute(String kind, Predicate<JSONObject> fixed, boolean paged, String... params) {
        boolean matches(JSONObject o, Map<String, String> q) {
            if (!fixed.test(o)) {
                return false;
            }
            for (String spec : params) {
                boolean strict = spec.endsWith("!");
                String[] pf = spec.replace("!", "").split("=");
                String want = strict ? Store.device(q.get(pf[0])) : q.get(pf[0]);
                if ((strict || (want != null && !want.isEmpty())) && !want.equals(String.valueOf(o.get(pf[1])))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final Map<String, ListRoute> LISTS = new HashMap<>();
    private static final Predicate<JSONObject> ALL = o -> true;

    private static void list(String path, String kind, Predicate<JSONObject> fixed, String... params) {
        LISTS.put(path, new ListRoute(kind, fixed, !"guanggao".equals(kind), params));
    }

    private static Predicate<JSONObject> jijingId(int... ids) {
        return o -> java.util.Arrays.stream(ids).anyMatch(i -> Integer.valueOf(i).equals(o.get("jijingId")));
    }

    static {
        list("/api/news", "news", ALL);
        list("/api/mingpian", "mingpian", ALL, "type_id=typeId");
        list("/v2/api/mingpian", "mingpian", ALL, "type_id=typeId");
        list("/api/jdsd", "jdsd", ALL, "type_id=typeId");
        list("/v2/api/jdsd", "jdsd", ALL);
        list("/api/tenstar", "tenstar", ALL, "type_id=typeId", "status=status");
        list("/v2/api/tenstar", "tenstar", ALL);
        list("/api/sxpt", "sxpt", ALL, "type_id=typeId");
        list("/v2/api/sxpt", "sxpt", ALL);
        list("/api/zyfw", "zyfw", ALL, "type_id=typeId");
        list("/v2/api/zyfw", "zyfw", ALL);
        list("/api/video", "video", ALL, "type_id=typeId");
        list("/api/jijin", "jijin", ALL, "type_id=typeId", "jijing_id=jijingId", "time=mTime");
        // The v2 楷模 tab: everything but 名人 (jijingId 4) and 感动荆州 (5), which have their own paths.
        list("/v2/api/jijin", "jijin", jijingId(4, 5).negate());
        list("/api/jijin/gandong", "jijin", ALL, "time=mTime", "jijing_id=jijingId");
        list("/v2/api/jijin/gandong", "jijin", jijingId(5));
        list("/v2/api/jijin/mingren", "jijin", jijingId(4));
        list("/api/model", "model", ALL, "type_id=typeId");
        list("/api/year", "years", ALL);
        list("/api/guanggao", "guanggao", ALL, "pid=pid", "level=level");
        list("/api/sign/mysign", "signs", ALL, "deviceId=deviceId!");
    }

    private static final Pattern ITEM = Pattern.compile("/api/(\\w+)/(show|addLike)");
    private static final Map<String, String> PAGES = Map.of("news", "news", "mingpian", "mingpian", "zyfw", "zyfw",
            "jdsd", "jdsd", "tenstar", "tenstar", "sxpt", "sxpt", "modeljijin", "jijin", "model", "model");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "gif", "image/gif", "mp3", "audio/mpeg", "wav", "audio/wav", "mp4", "video/mp4",
            "apk", "application/vnd.android.package-archive", "html", "text/html; charset=utf-8");

    private record Reply(int code, JSONObject body) {
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private volatile boolean verbose;

    private ContentServer(int port, File dataFile) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Loads dataFile and listens on 127.0.0.1:port (0 = any free port). */
    public static ContentServer start(int port, File dataFile) throws IOException {
        return new ContentServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: server.ContentServer <dataFile> [port]");
            System.exit(2);
        }
        ContentServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8089, new File(args[0]));
        server.verbose = true;
        System.out.println("ContentServer listening on port " + server.port());
    }

    private void handle(HttpExchange ex) {
        try {
            // Absolute (proxy-form) and plain request URIs alike: only the path counts.
            String path = ex.getRequestURI().getPath();
            path = (path == null || path.isEmpty() ? "/" : path).replaceAll("/{2,}", "/");
            Map<String, String> q = new LinkedHashMap<>();
            Forms.parseUrlencoded(ex.getRequestURI().getRawQuery(), q);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody(), q);
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + q);
            }
            if (path.startsWith("/webview/")) {
                page(ex, path.substring("/webview/".length()), q.get("id"));
            } else if (path.startsWith("/api/") || path.startsWith("/v2/api/")) {
                Reply r = api(path, q);
                sendJson(ex, r == null ? new Reply(404, error("404", "not found: " + path)) : r);
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, new Reply(500, error("500", String.valueOf(e))));
            } catch (IOException | RuntimeException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private Reply api(String path, Map<String, String> q) {
        if (path.equals("/api/version/android")) {
            return new Reply(200, ok().fluentPut("obj", store.version()));
        }
        if (path.equals("/api/sign/modelSign") || path.equals("/api/sign/tenstarSign")) {
            String name = q.get("name");
            if (name == null || name.trim().isEmpty()) {
                return new Reply(400, error("1", "请输入姓名"));
            }
            JSONObject row = store.addSign(path.substring("/api/sign/".length()), q);
            return new Reply(200, ok().fluentPut("msg", "提交成功").fluentPut("obj", row));
        }
        ListRoute route = LISTS.get(path);
        if (route != null) {
            return new Reply(200, ok().fluentPut("objList",
                    store.list(route.kind(), o -> route.matches(o, q), route.paged(), q.get("action"), q.get("createtime"))));
        }
        Matcher m = ITEM.matcher(path);
        if (!m.matches() || !store.hasKind(m.group(1)) || m.group(1).equals("signs")) {
            return null;
        }
        if (m.group(2).equals("addLike")) {
            return Store.LIKE_KINDS.contains(m.group(1))
                    ? new Reply(200, store.like(m.group(1), q.get("id"), q.get("deviceId"))) : null;
        }
        JSONObject item = store.find(m.group(1), q.get("id"));
        return new Reply(200, item == null ? error("1", "内容不存在") : ok().fluentPut("obj", item));
    }

    /** A small HTML page built from the item's content (or mDescribe / introduce). */
    private void page(HttpExchange ex, String name, String id) throws IOException {
        JSONObject item = PAGES.containsKey(name) ? store.find(PAGES.get(name), id) : null;
        if (item == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body><p>内容不存在</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = escape(first(item, "title", "name", "mName", "vName"));
        String body = first(item, "content", "mDescribe", "introduce");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p class=\"time\">" + escape(item.getString("createtime")) + "</p>"
                + "<div class=\"content\">" + body + "</div></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the data folder; 404 when absent (or outside the folder). */
    private void file(HttpExchange ex, String path) throws IOException {
        File root = store.filesDir.getCanonicalFile();
        File f = new File(root, path.substring(1)).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            sendJson(ex, new Reply(404, error("404", "no file: " + path)));
            return;
        }
        String name = f.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(f.toPath()));
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            if (o.getString(k) != null) {
                return o.getString(k);
            }
        }
        return "";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("event", "0");
    }

    private static JSONObject error(String event, String msg) {
        return new JSONObject(true).fluentPut("event", event).fluentPut("msg", msg);
    }

    private static void sendJson(HttpExchange ex, Reply r) throws IOException {
        send(ex, r.code(), "application/json; charset=utf-8", JSON.toJSONString(r.body()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
