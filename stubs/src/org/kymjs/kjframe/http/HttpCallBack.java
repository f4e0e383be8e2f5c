package org.kymjs.kjframe.http;

import android.util.Log;

/**
 * Stand-in for KJFrame's HttpCallBack. KJHttp calls these on the main thread:
 * onLoading while a download runs, then onSuccess or onFailure, then onFinish.
 */
public abstract class HttpCallBack {
    private static final String TAG = "HttpCallBack";

    public void onSuccess(String t) {
        Log.d(TAG, "onSuccess: " + (t == null ? 0 : t.length()) + " chars");
    }

    public void onFailure(int errorNo, String strMsg) {
        Log.d(TAG, "onFailure: " + errorNo + " " + strMsg);
    }

    public void onLoading(long count, long current) {
        Log.d(TAG, "onLoading: " + current + "/" + count);
    }

    public void onFinish() {
        Log.d(TAG, "onFinish");
    }
}
