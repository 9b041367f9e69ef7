/*
 * Runs the plug-in's start sequence once and prints the daily count and the counts rather than
 * asserting them. It reuses launch from MainActivityTest and settle from TrackingManagerTest.
 */
package com.brilatec.qqnjtb;

import static com.dorvalor.plugin.manager.TrackingManagerTest.settle;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvalor.plugin.core.util.ActionUtils;
import com.dorvalor.plugin.core.util.StatCollector;
import com.dorvalor.plugin.manager.TrackingManager;
import com.pritario.onlyranger.MainActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start: Android launches the app, then the game's scripts call the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = MainActivityTest.launch().setup().get();
        TrackingManager plugin = TrackingManager.getInstance();
        plugin.init(activity);
        // The upload address comes from the system property upload.server, so an UploadServer
        // listening on that port receives the posted counts.
        plugin.setJsonConfig(new JSONObject().put("actions", new JSONArray().put("level_done"))
                .put("events", new JSONArray().put("level_start").put("level_end"))
                .put("url", "http://" + System.getProperty("upload.server", "127.0.0.1:8080") + "/").toString());
        plugin.fetchConfig(activity);
        settle(1000);
        String eventAction = ActionUtils.buildAction(activity.getPackageName() + activity.getPackageName());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(new Intent(eventAction).putExtra("event", "level_start"));
        // shop_open is not among the config's events, so it is sent but not counted.
        broadcasts.sendBroadcast(new Intent(eventAction).putExtra("event", "shop_open"));
        // level_done is the config's action, so this broadcast reaches the receiver that schedules
        // the upload.
        broadcasts.sendBroadcast(new Intent("level_done"));
        // Local broadcasts are delivered on the main looper, so this settle runs the receivers,
        // and the next one waits for the upload they queued on the worker.
        settle(0);
        settle(0);
        System.out.println("daily count: " + plugin.getDailyCount() + "; uploaded: " + StatCollector.toJson());
    }
}
