/*
 * Robolectric tests of TrackingManager, observed through the "dorvalor" preferences,
 * StatCollector's counts and the bodies a local UploadServer receives. Each test first clears the
 * static singletons so it starts as a new process would. settle waits for queued worker work and
 * then for the main looper. The helpers build configs aimed at the test server, fetch them, and
 * send event broadcasts.
 */
package com.dorvalor.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvalor.plugin.config.SdkConfig;
import com.dorvalor.plugin.core.TrackerRegistry;
import com.dorvalor.plugin.core.event.TrackedEvent;
import com.dorvalor.plugin.core.util.ActionUtils;
import com.dorvalor.plugin.core.util.ConfigHolder;
import com.dorvalor.plugin.core.util.StatCollector;
import com.dorvalor.plugin.core.util.task.TaskExecutor;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import upload.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {
    /**
     * The daily value under "P_IL_O" is expected as this date, a dash and the count, for example
     * TODAY + "-5".
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("dorvalor", Context.MODE_PRIVATE);
    /**
     * The server fills this queue on its own thread, so tests poll it with a timeout.
     */
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    private HttpServer server;
    private TrackingManager manager;

    /** Waits for the worker's work due within delay ms, then runs what it posted to the main thread. */
    public static void settle(long delay) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // With one worker thread, the latch fires only after the tasks queued before it that are
        // due by then; tasks scheduled for later stay pending.
        TaskExecutor.getInstance().executeDelayed(done::countDown, delay);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // idle runs only the messages due now; delayed posts need idleFor to move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test starts as a new process would: no singleton and no receivers left from another.
        for (Field field : new Field[] {TrackingManager.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            // Both are private static fields. Nulling LocalBroadcastManager's instance drops the
            // receivers an earlier test registered, and the tests rely on getInstance then
            // building fresh objects.
            field.setAccessible(true);
            field.set(null, null);
        }
        ConfigHolder.jsonConfig = null;
        StatCollector.resetAll();
        manager = TrackingManager.getInstance();
        // Port 0 takes a free port, which config reads back from the server.
        server = UploadServer.start(0, uploads::add);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String config(String action, String... events) throws Exception {
        return new JSONObject().put("actions", new JSONArray().put(action)).put("events", new JSONArray(events))
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").toString();
    }

    /**
     * Hands in each JSON in turn, then fetches once and waits.
     */
    private void configure(String... jsons) throws Exception {
        for (String json : jsons) {
            manager.setJsonConfig(json);
        }
        manager.fetchConfig(context);
        settle(0);
    }

    private void broadcast(Intent intent) throws InterruptedException {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        settle(0);
    }

    private void sendEvent(String event) throws InterruptedException {
        String pkg = context.getPackageName();
        // The event action is built from the package name written twice.
        broadcast(new Intent(ActionUtils.buildAction(pkg + pkg)).putExtra("event", event));
    }

    /**
     * Adds one "kept" count before init so callers can see whether init cleared the counts, then
     * returns the daily value init left.
     */
    private String initWith(String stored) throws Exception {
        prefs.edit().putString("P_IL_O", stored).commit();
        StatCollector.increment("kept");
        manager.init(context);
        settle(1000);
        return prefs.getString("P_IL_O", null);
    }

    @Test
    public void initReadsOrRollsTheDailyValue() throws Exception {
        // A same-day "-5" stays and gives 5. An unreadable same-day count stays as text but reads
        // 1, and an empty value becomes TODAY-1. These three inits keep the counts, so kept
        // reaches 3. An earlier day's value is replaced by TODAY-1 and clears all counts,
        // including the fourth kept.
        assertEquals(TODAY + "-5", initWith(TODAY + "-5"));
        assertEquals(5, manager.getDailyCount());
        assertEquals(TODAY + "-x", initWith(TODAY + "-x"));
        assertEquals(1, manager.getDailyCount());
        assertEquals(TODAY + "-1", initWith(""));
        assertEquals(1, manager.getDailyCount());
        assertEquals("{\"kept\":3}", StatCollector.toJson().toString());
        assertEquals(TODAY + "-1", initWith("20000101-9"));
        assertEquals(1, manager.getDailyCount());
        assertEquals("{}", StatCollector.toJson().toString());
    }

    @Test
    public void blockedContextRegistersAndReadsNothing() throws Exception {
        configure(config("go", "start"));
        // "<package>:remote" is treated as blocked by ContextChecker. In that process init stores
        // nothing, the count reads -1 and the event is not counted, leaving only kept.
        ShadowApplication.setProcessName(context.getPackageName() + ":remote");
        assertNull(initWith(null));
        assertEquals(-1, manager.getDailyCount());
        sendEvent("start");
        assertEquals("{\"kept\":1}", StatCollector.toJson().toString());
    }

    @Test
    public void fetchedConfigIsCachedRegistersItsActionsAndReplacesTrackedEvents() throws Exception {
        manager.init(context);
        // Unparsable text after a valid config must not displace it, and a second configure must
        // not overwrite the cache. The earlier "old" event must no longer count, so "go" uploads
        // start alone.
        TrackerRegistry.getInstance(context).track(null, Collections.singleton(new TrackedEvent("old")));
        String first = config("go", "start");
        configure(first, "not json");
        assertEquals(first, prefs.getString("P_CE_PE", null));
        configure(config("other", "later"));
        assertEquals(first, prefs.getString("P_CE_PE", null));
        sendEvent("old");
        sendEvent("start");
        broadcast(new Intent("go"));
        assertEquals("{\"start\":1}", uploads.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void onlyTrackedEventsAreCounted() throws Exception {
        manager.init(context);
        configure(config("go", "start", "finish"));
        sendEvent("start");
        sendEvent("start");
        sendEvent("unknown");
        assertEquals("{\"start\":2}", StatCollector.toJson().toString());
    }

    @Test
    public void firstNonNullConfigUploadsNowAndTwoMinutesLater() throws Exception {
        SdkConfig sdkConfig = new SdkConfig(new JSONObject(config("go", "start")));
        StatCollector.increment("start");
        // A null config schedules nothing. The first real config uploads at once and once more
        // after two minutes of main-looper time. The repeated call adds no upload, and nothing
        // follows two minutes later.
        manager.scheduleUpload(null);
        manager.scheduleUpload(sdkConfig);
        assertEquals("{\"start\":1}", uploads.poll(10, TimeUnit.SECONDS));
        manager.scheduleUpload(sdkConfig);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle(0);
        assertEquals("{\"start\":1}", uploads.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle(0);
        assertTrue(uploads.isEmpty());
    }

    @Test
    public void resetCacheClearsTheConfigAndTheEventCountThenFetchesAgain() throws Exception {
        manager.init(context);
        configure(config("go", "start", "finish"));
        StatCollector.increment("start");
        StatCollector.increment("finish");
        String next = config("next", "finish");
        manager.setJsonConfig(next);
        // resetCache("start") is expected to drop that count and to cache and fetch the newly set
        // config. The new action "next" then uploads finish alone.
        manager.resetCache("start");
        settle(0);
        settle(0);
        assertEquals(next, prefs.getString("P_CE_PE", null));
        assertEquals("{\"finish\":1}", StatCollector.toJson().toString());
        broadcast(new Intent("next"));
        assertEquals("{\"finish\":1}", uploads.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void whitelistMatchesExactly() {
        assertFalse(manager.isWhitelisted("a"));
        manager.setWhitelist(new String[] {"a", "b"});
        assertTrue(manager.isWhitelisted("b"));
        assertFalse(manager.isWhitelisted("B"));
    }

    @Test
    public void areaCodeIsKeptInPreferencesOnceThereIsAContext() {
        // Without a context, setAreaCode has no effect and the default is reported; after init,
        // the code is kept.
        manager.setAreaCode(Constants.AreaCode.specialCode);
        assertEquals(Constants.AreaCode.defaultCode, manager.getAreaCode());
        manager.init(context);
        assertFalse(manager.isSpecialAreaCode());
        manager.setAreaCode(Constants.AreaCode.specialCode);
        assertTrue(manager.isSpecialAreaCode());
    }

    @Test
    public void dailyCountAndThreads() throws Exception {
        manager.setDailyCount(7);
        assertEquals(7, manager.getDailyCount());
        Thread[] ran = new Thread[2];
        TrackingManager.runOnWorker(() -> ran[0] = Thread.currentThread());
        // postDelayed runs on the main looper thread only after 500 ms of its clock, so settle(0)
        // leaves it unrun.
        manager.postDelayed(() -> ran[1] = Thread.currentThread(), 500);
        settle(0);
        assertNotSame(Thread.currentThread(), ran[0]);
        assertNull(ran[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(Looper.getMainLooper().getThread(), ran[1]);
    }
}
