/*
 * Keeps one boolean per version code in a private SharedPreferences file named by the caller,
 * under the key firstinstall_ followed by the code; version 12, for example, uses firstinstall_12.
 */
package jsh.com.jshblog.utlis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per version code, whether that version has already run once.
 */
public class SharePreferenceUtil {
    private static final String KEY_FIRST_INSTALL = "firstinstall_";

    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getFirstinstall(int versionCode) {
        // A version code never written reads false.
        return sp.getBoolean(KEY_FIRST_INSTALL + versionCode, false);
    }

    public void setFirstinstall(int versionCode, boolean installed) {
        // commit writes synchronously before returning, so a read straight afterwards sees the new
        // value.
        sp.edit().putBoolean(KEY_FIRST_INSTALL + versionCode, installed).commit();
    }
}
