/*
 * Extends the Unity player activity to start the AppLog analytics SDK on creation, using the app
 * id and channel from manifest meta-data. It then reports each resume and pause to AppLog.
 */
package com.pritario.onlyranger;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRanger();
    }

    void initRanger() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The first three characters of the Rangers_APPID value are dropped. If the meta-data
            // bundle or the key is missing, the resulting NullPointerException is caught below and
            // AppLog is not started.
            String appId = bundle.getString("Rangers_APPID").substring(3);
            String channel=bundle.getString("Channel");
            final InitConfig config = new InitConfig(appId, channel);
            Log.d(TAG, "appid: "+appId+" _________    Channel = "+channel);
            config.setUriConfig(0);

            config.setEnablePlay(true);
            // Encryption and compression are set before AppLog.init so they already apply when
            // AppLog starts.
            AppLog.setEncryptAndCompress(true);
            config.setAutoStart(true);
            AppLog.init(MainActivity.this, config);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppLog is told about resume and pause after the Unity activity handles them.
        AppLog.onResume(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.onPause(MainActivity.this);
    }
}
