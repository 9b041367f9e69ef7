// Stand-in for the AppLog analytics SDK, which no registry here serves: it sends nothing and logs
// under the tag "AppLog" what the app hands it, so a run can read what the app sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";
    private static boolean encryptAndCompress;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel
                + " encryptAndCompress=" + encryptAndCompress + " autoStart=" + config.autoStart
                + " enablePlay=" + config.enablePlay + " uriConfig=" + config.uriConfig);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
