/*
 * Holds app-wide constants: the server base address, detail-page addresses built from it that each
 * end in "id=", and paths on external storage under one base folder for the database, the
 * downloaded package, logs and image caches. signStr is the only static here that is not final.
 */
package jsh.com.jshblog.config;

import android.os.Environment;

public class Constants {
    
    
    /**----------------------- ServerInfo ---------------------- */
    public static final String SERVER_URL = "http://api.blogserver.example";
    
    /**
     * Callers append the record id, so for example id 42 gives SERVER_URL followed by
     * /webview/news?id=42.
     */
    public static final String NEWS_DETAIL = SERVER_URL + "/webview/news?id=";

    public static final String ZYFW_DETAIL = SERVER_URL + "/webview/zyfw?id=";

    public static final String MINGPIAN_DETAIL = SERVER_URL + "/webview/mingpian?id=";

    public static final String KAIMO_DETAIL = SERVER_URL + "/webview/modeljijin?id=";

    public static final String WENMING_DETAIL = SERVER_URL + "/webview/tenstar?id=";

    public static final String JDSD_DETAIL = SERVER_URL + "/webview/jdsd?id=";

    public static final String SXPT_DETAIL = SERVER_URL + "/webview/sxpt?id=";
    //APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String QINIU_URL = "http://cdn-bucket.example/";

    public static final String QINIU_SSL_URL = "https://cdn-bucket-ssl.example/";

    /**
     * signStr starts empty and can be assigned at run time by other code.
     */
    public static String signStr = "";
    
    /**----------------------- SDCard 操作地址 ---------------------- */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**----------------------- APP基础SDCard地址 ---------------------- */
    public static final String BASE_PATH = SD_PATH + "/jshmodel/";

    /**----------------------- APP基础DB地址 ---------------------- */
    public static final String DB_NAME = BASE_PATH + "db/jshmodel.db";
    /**
     * DynamicFragment passes dbVersion to the LiteOrm config. DB_NAME is a full path under
     * BASE_PATH, not a bare file name.
     */
    public static final int dbVersion = 6;
    
    /**----------------------- APP基础SDCard地址 ---------------------- */
    public static final String DOWNLOAD_APK = BASE_PATH + "jsh.apk";

    /**
     * The log and image folders all end in a slash, so a file name can be appended directly.
     */
    public static final String ERROR_LOG = BASE_PATH + "log/";

    public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

    public static final String BASE_IMAGE_TEMP = BASE_PATH + "temp/";

    /**
     * Extra keys with a showmsg_ prefix, grouped so callers write Constants.ShowMsgActivity.STitle
     * and the like.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
