/*
 * Robolectric tests of the app's launcher activity. They check what it hands the AppLog SDK by
 * reading the lines AppLog logs under the "AppLog" tag. launch, shared with StartExample, builds
 * that activity from the manifest.
 */
package com.pritario.onlyranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Builds the activity that the manifest's launcher entry names, as Android does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity. With none declared it is null,
        // and the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent);
    }

    private static List<String> logs(String tag) {
        // Keeps only the messages, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void launchStartsAppLogWithManifestIdLessThreeCharactersAndChannel() throws Exception {
        // create runs only onCreate, so the init line is the sole entry.
        launch().create();
        assertEquals(List.of("init appId=225011 channel=official encryptAndCompress=true autoStart=true"
                + " enablePlay=true uriConfig=0"), logs("AppLog"));
    }

    @Test
    public void launchWithoutMetaDataLogsTheErrorAndGoesOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the application's meta-data makes the activity's read fail. The activity must
        // still be created, skip AppLog init, and log the error under its class name.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        assertTrue(launch().create().get() instanceof MainActivity);
        assertTrue(logs("AppLog").isEmpty());
        assertTrue(logs(MainActivity.class.getName()).get(0).startsWith("Failed to load meta-data, NullPointer"));
    }

    @Test
    public void resumeAndPauseReachAppLog() throws Exception {
        // setup runs through resume, and entry 0 is the init line, so the resume and pause lines
        // follow it.
        launch().setup().pause();
        assertEquals(List.of("onResume MainActivity", "onPause MainActivity"), logs("AppLog").subList(1, 3));
    }
}
