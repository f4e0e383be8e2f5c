package jsh.com.jshblog;

/**
 * Values StartActivity takes from the device once and every screen reads.
 */
public class JSHHelper {

    public static String deviceId;

    public static int width;

    public static int height;
}
