package org.kymjs.kjframe.http;

/**
 * Stand-in for KJFrame's HttpConfig: the settings KJHttp reads.
 */
public class HttpConfig {
    /** Minutes an answer may be cached. Kept for the callers; this KJHttp caches nothing. */
    public int cacheTime = 5;
    /** Connect and read timeout in milliseconds. */
    public int timeout = 15000;
}
