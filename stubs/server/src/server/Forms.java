// Stand-in for the app's content server (not rebuilt): request parameter parsing
// (query strings, application/x-www-form-urlencoded and multipart/form-data bodies).
package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Forms() {
    }

    /** Adds the pairs of a urlencoded string; a key seen before keeps its first value. */
    static void parseUrlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    /** Adds the fields of a request body, urlencoded or multipart, judged by its Content-Type. */
    static void parseBody(String contentType, InputStream in, Map<String, String> into) throws IOException {
        byte[] body = in.readAllBytes();
        if (body.length == 0) {
            return;
        }
        String ct = contentType == null ? "" : contentType.toLowerCase();
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (ct.startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), into);
        } else {
            parseUrlencoded(new String(body, StandardCharsets.UTF_8), into);
        }
    }

    /** Text fields of a multipart/form-data body (file parts are read as text too; the app sends none). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        // ISO-8859-1 maps bytes 1:1 to chars, so splitting keeps the raw UTF-8 bytes intact.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            Matcher n = NAME.matcher(part.substring(0, headEnd));
            if (!n.find()) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.putIfAbsent(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }
}
