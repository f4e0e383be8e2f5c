package jsh.com.jshblog.utlis.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jsh.com.jshblog.config.Constants;

import org.kymjs.kjframe.http.HttpParams;

public class HttpKit {
    private static final String TAG = "HttpKit";
    private static final int TIMEOUT = 15000;

    /**
     * A fresh parameter set for one request. The code shows no shared key the server reads, so it
     * starts empty and each caller adds its own; context may be null.
     */
    public static HttpParams getParams(Context context) {
        return new HttpParams();
    }

    /**
     * Synchronous form POST to SERVER_URL + path (or to path itself when it is a full URL);
     * returns the response body.
     */
    public static String getHandle(Map<String, String> paramsMap, String path) throws IOException {
        String url = path.startsWith("http") ? path : Constants.SERVER_URL + path;
        StringBuilder form = new StringBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        Log.d(TAG, "POST " + url + " " + form);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
