// Stand-in for the app's content server (not rebuilt): the items loaded from the data file,
// list filtering and createtime paging, like counters per item and device, and the sign-up forms.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final int PAGE_SIZE = 10;
    /** The arrays a data file may hold; every one is optional. */
    static final List<String> KINDS = List.of("news", "mingpian", "jdsd", "tenstar", "sxpt", "zyfw",
            "video", "jijin", "model", "years", "guanggao", "signs");
    /** Kinds with a like counter: ModelJijing/Model count in mToupiao, the others in like. */
    static final Set<String> LIKE_KINDS = Set.of("jijin", "model", "jdsd", "mingpian", "tenstar", "sxpt", "zyfw");
    /** Kinds whose rows may be ads (isguangao, clickUrl, clickImages/clickImage). */
    private static final Set<String> AD_KINDS = Set.of("news", "mingpian", "jdsd", "tenstar", "sxpt", "zyfw", "jijin");
    /** Fields the app casts to Integer: numbers (or numeric strings) in the data become JSON integers. */
    private static final List<String> INT_FIELDS = List.of("id", "like", "mToupiao", "typeId", "status",
            "isguangao", "jijingId", "pid", "level");
    /** Long texts served by show and /webview pages only, not in list rows. */
    private static final List<String> DETAIL_ONLY = List.of("content", "mDescribe");
    private static final Comparator<JSONObject> NEWEST_FIRST =
            Comparator.comparing((JSONObject o) -> o.getString("createtime")).thenComparing(o -> o.getInteger("id")).reversed();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    final File filesDir;
    private final JSONObject version;
    private final Map<String, List<JSONObject>> items = new HashMap<>();
    private final Map<String, Set<String>> likedBy = new HashMap<>();
    private LocalDateTime lastSignTime;

    Store(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        String files = root.getString("files");
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), files == null ? "files" : files);
        version = root.getJSONObject("version") == null ? new JSONObject() : root.getJSONObject("version");
        normalize(version, "versionCode");
        for (String kind : KINDS) {
            List<JSONObject> list = new ArrayList<>();
            JSONArray arr = root.getJSONArray(kind);
            for (int i = 0; arr != null && i < arr.size(); i++) {
                list.add(normalize(kind, arr.getJSONObject(i)));
            }
            for (JSONObject o : list) {
                if (o.get("id") == null) {
                    o.put("id", nextId(list));
                }
            }
            items.put(kind, list);
        }
    }

    private static JSONObject normalize(String kind, JSONObject o) {
        INT_FIELDS.forEach(f -> normalize(o, f));
        o.put("createtime", o.getString("createtime") == null ? "" : o.getString("createtime"));
        if (LIKE_KINDS.contains(kind)) {
            o.putIfAbsent(likeField(kind), 0);
        }
        if (AD_KINDS.contains(kind)) {
            o.putIfAbsent("isguangao", 0);
            // /v2/api/mingpian reads clickImage, every other list clickImages: serve both.
            Object img = o.get("clickImages") != null ? o.get("clickImages") : o.get("clickImage");
            if (img != null) {
                o.putIfAbsent("clickImages", img);
                o.putIfAbsent("clickImage", img);
            }
        }
        if ("signs".equals(kind)) {
            o.put("deviceId", device(o.getString("deviceId")));
        }
        return o;
    }

    private static void normalize(JSONObject o, String field) {
        Object v = o.get(field);
        if (v instanceof Number) {
            o.put(field, ((Number) v).intValue());
        } else if (v instanceof String && ((String) v).matches("-?\\d{1,9}")) {
            o.put(field, Integer.valueOf((String) v));
        }
    }

    static String likeField(String kind) {
        return "jijin".equals(kind) || "model".equals(kind) ? "mToupiao" : "like";
    }

    /** A missing, empty or "null" deviceId all stand for the one device without an id. */
    static String device(String deviceId) {
        return deviceId == null || "null".equals(deviceId) ? "" : deviceId;
    }

    private static int nextId(List<JSONObject> list) {
        return list.stream().map(o -> o.getInteger("id")).filter(i -> i != null).reduce(0, Math::max) + 1;
    }

    /**
     * One page, newest first. Empty createtime: the newest page. push: the (up to) PAGE_SIZE items
     * just newer than createtime, so repeated pushes leave no gap. Anything else (pull): the items
     * just older than createtime. Unpaged lists return every match.
     */
    synchronized JSONArray list(String kind, Predicate<JSONObject> match, boolean paged, String action, String createtime) {
        String t = createtime == null ? "" : createtime;
        List<JSONObject> all = items.get(kind).stream().filter(match).sorted(NEWEST_FIRST).collect(Collectors.toList());
        List<JSONObject> page;
        if (!paged) {
            page = all;
        } else if (t.isEmpty()) {
            // Ad rows (isguangao >= 1) are pinned on top of the newest page and left out of later pages.
            page = all.stream().sorted(Comparator.comparing(o -> o.getIntValue("isguangao") < 1)).limit(PAGE_SIZE).collect(Collectors.toList());
        } else if ("push".equals(action)) {
            all.removeIf(o -> o.getIntValue("isguangao") >= 1);
            List<JSONObject> newer = all.stream().filter(o -> o.getString("createtime").compareTo(t) > 0).collect(Collectors.toList());
            page = newer.subList(Math.max(0, newer.size() - PAGE_SIZE), newer.size());
        } else {
            all.removeIf(o -> o.getIntValue("isguangao") >= 1);
            page = all.stream().filter(o -> o.getString("createtime").compareTo(t) < 0).limit(PAGE_SIZE).collect(Collectors.toList());
        }
        JSONArray out = new JSONArray();
        for (JSONObject o : page) {
            JSONObject row = new JSONObject(true);
            row.putAll(o);
            DETAIL_ONLY.forEach(row::remove);
            out.add(row);
        }
        return out;
    }

    /** A copy of the item with this id, or null. */
    synchronized JSONObject find(String kind, String id) {
        JSONObject o = item(kind, id);
        if (o == null) {
            return null;
        }
        JSONObject copy = new JSONObject(true);
        copy.putAll(o);
        return copy;
    }

    private JSONObject item(String kind, String id) {
        List<JSONObject> list = items.get(kind);
        if (list == null || id == null) {
            return null;
        }
        return list.stream().filter(o -> String.valueOf(o.get("id")).equals(id.trim())).findFirst().orElse(null);
    }

    /** A like: one per device and item; always answers maxCount (the item's count after the call). */
    synchronized JSONObject like(String kind, String id, String deviceId) {
        JSONObject o = item(kind, id);
        JSONObject r = new JSONObject(true);
        if (o == null) {
            return r.fluentPut("event", "1").fluentPut("msg", "内容不存在").fluentPut("maxCount", 0);
        }
        String field = likeField(kind);
        int count = o.getInteger(field);
        if (!likedBy.computeIfAbsent(kind + "/" + o.get("id"), k -> new HashSet<>()).add(device(deviceId))) {
            return r.fluentPut("event", "1").fluentPut("msg", "您已经赞过了,请勿重复操作").fluentPut("maxCount", count);
        }
        o.put(field, count + 1);
        return r.fluentPut("event", "0").fluentPut("msg", "成功").fluentPut("maxCount", count + 1);
    }

    /** Stores a sign-up form (type "modelSign" or "tenstarSign") with its deviceId; returns the stored row. */
    synchronized JSONObject addSign(String type, Map<String, String> form) {
        List<JSONObject> signs = items.get("signs");
        JSONObject s = new JSONObject(true);
        s.put("id", nextId(signs));
        s.put("type", type);
        s.put("sName", form.get("name"));
        s.put("sPhone", form.get("phone"));
        s.put("createtime", nextSignTime());
        form.forEach(s::putIfAbsent);
        s.put("deviceId", device(form.get("deviceId")));
        signs.add(s);
        return s;
    }

    /** Now, as a sortable text; strictly later than the previous sign so paging never ties. */
    private String nextSignTime() {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        lastSignTime = lastSignTime == null || now.isAfter(lastSignTime) ? now : lastSignTime.plusNanos(1_000_000);
        return TIME.format(lastSignTime);
    }

    synchronized JSONObject version() {
        JSONObject copy = new JSONObject(true);
        copy.putAll(version);
        return copy;
    }

    boolean hasKind(String kind) {
        return items.containsKey(kind);
    }
}
