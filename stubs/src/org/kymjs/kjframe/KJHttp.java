/*
 * Registers each call as a Request in the shared url map and runs it over HttpURLConnection on one
 * of four daemon threads. It posts onLoading, then onSuccess or onFailure followed by onFinish, to
 * the main looper, taking the Request out of the map first. A status outside 200–299 reaches
 * onFailure with that code and the exception text, and a failed download deletes its partial file.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for KJFrame's KJHttp: real requests over HttpURLConnection on a small thread pool,
 * every callback on the main thread. No answer cache is kept.
 */
public class KJHttp {
    private static final String TAG = "KJHttp";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KJHttp");
            t.setDaemon(true);
            return t;
        }
    });

    /** Requests in flight by url, shared by all instances so cancel(url) reaches each of them. */
    private static final Map<String, Set<Request>> RUNNING = new HashMap<String, Set<Request>>();

    private final HttpConfig config;

    public KJHttp() {
        this(new HttpConfig());
    }

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    public void get(String url, HttpParams params, HttpCallBack callback) {
        start("GET", url, params, null, callback);
    }

    public void post(String url, HttpParams params, HttpCallBack callback) {
        start("POST", url, params, null, callback);
    }

    /** Streams the answer to storeFilePath; onSuccess gets that path. */
    public void download(String storeFilePath, String url, HttpCallBack callback) {
        start("GET", url, null, storeFilePath, callback);
    }

    /** Requests of this url already started deliver no more callbacks. */
    public void cancel(String url) {
        synchronized (RUNNING) {
            Set<Request> set = RUNNING.remove(url);
            if (set != null) {
                for (Request r : set) {
                    r.cancelled = true;
                }
            }
        }
    }

    public void removeCache(String url) {
        // No cache is kept here, so there is no entry to drop.
    }

    private static final class Request {
        final String url;
        final HttpCallBack callback;
        volatile boolean cancelled;

        Request(String url, HttpCallBack callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    private void start(final String method, final String url, final HttpParams params,
                       final String savePath, HttpCallBack callback) {
        final Request request = new Request(url, callback);
        synchronized (RUNNING) {
            Set<Request> set = RUNNING.get(url);
            if (set == null) {
                set = new HashSet<Request>();
                RUNNING.put(url, set);
            }
            set.add(request);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                int code = -1;
                try {
                    String query = params == null ? "" : params.toString();
                    String target = url;
                    if ("GET".equals(method) && query.length() > 0) {
                        target += (url.indexOf('?') < 0 ? "?" : "&") + query;
                    }
                    Log.d(TAG, method + " " + target);
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(config.timeout);
                    conn.setReadTimeout(config.timeout);
                    conn.setRequestMethod(method);
                    if ("POST".equals(method)) {
                        byte[] body = query.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
                    }
                    InputStream in = conn.getInputStream();
                    String answer;
                    if (savePath == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(in, out, -1, null);
                        answer = out.toString("UTF-8");
                    } else {
                        answer = save(in, conn.getContentLength(), savePath, request);
                    }
                    deliver(request, true, code, answer);
                } catch (Exception e) {
                    Log.d(TAG, method + " " + url + " failed: " + e);
                    deliver(request, false, code, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Copies the answer to out; with a request, reports download progress to its callback. */
    private static void copy(InputStream in, OutputStream out, long length, Request request) throws IOException {
        long current = 0;
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                if (request != null && request.cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                if (request != null && length >= 0) {
                    progress(request, length, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (request != null && length < 0) {
            progress(request, current, current);
        }
    }

    private static String save(InputStream in, long length, String path, Request request) throws IOException {
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try {
            copy(in, new FileOutputStream(file), length, request);
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return path;
    }

    private static void progress(final Request request, final long count, final long current) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled) {
                    request.callback.onLoading(count, current);
                }
            }
        });
    }

    private static void deliver(final Request request, final boolean ok, final int code, final String answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (RUNNING) {
                    Set<Request> set = RUNNING.get(request.url);
                    if (set != null && set.remove(request) && set.isEmpty()) {
                        RUNNING.remove(request.url);
                    }
                }
                if (request.cancelled) {
                    return;
                }
                try {
                    if (ok) {
                        request.callback.onSuccess(answer);
                    } else {
                        request.callback.onFailure(code, answer);
                    }
                } finally {
                    request.callback.onFinish();
                }
            }
        });
    }
}
