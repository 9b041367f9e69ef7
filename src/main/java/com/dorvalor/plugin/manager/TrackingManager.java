/*
 * Runs a tracking plugin as a process-wide coordinator. init stores the application context and
 * re-registers an event receiver on a local broadcast action built from the package name. A second
 * later it reconciles the per-day counter and tells TrackerRegistry whether a new day began.
 * Config from ConfigLoader goes both to registerActionFilter, which swaps the command receiver's
 * action list on the main thread, and to TrackerRegistry, which is cleared and refilled with the
 * config's events. Work is split between TaskExecutor's worker and a Handler on the main looper.
 */
package com.dorvalor.plugin.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvalor.plugin.core.CommandReceiver;
import com.dorvalor.plugin.core.EventReceiver;
import com.dorvalor.plugin.core.callback.ConfigCallback;
import com.dorvalor.plugin.core.TrackerRegistry;
import com.dorvalor.plugin.core.util.ActionUtils;
import com.dorvalor.plugin.core.util.ConfigHolder;
import com.dorvalor.plugin.core.util.ContextChecker;
import com.dorvalor.plugin.core.util.PrefsHelper;
import com.dorvalor.plugin.core.util.SdkManager;
import com.dorvalor.plugin.core.util.StatCollector;
import com.dorvalor.plugin.core.util.task.TaskExecutor;
import com.dorvalor.plugin.config.ConfigLoader;
import com.dorvalor.plugin.config.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton. It holds the application context, two local broadcast receivers and a
 * per-day counter kept in the "dorvalor" preferences.
 */
public class TrackingManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile TrackingManager instance;
    private Context appContext;
    private BroadcastReceiver actionReceiver;
    /**
     * Stays -1 until the daily state is first read, then holds the parsed count or 1.
     */
    private int dailyCount;
    private BroadcastReceiver eventReceiver;
    private Handler mainHandler;
    /**
     * Set only by scheduleUpload and never cleared, so the upload is scheduled at most once per
     * instance.
     */
    boolean initialized;
    /**
     * Only meaningful while a refresh runs; refreshDailyState hands it to TrackerRegistry and then
     * clears it.
     */
    private boolean needsReset;
    private String[] whitelist;

    /**
     * The lock is taken only when no instance exists yet, and the second null check keeps two
     * racing threads from creating two instances.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            synchronized (TrackingManager.class) {
                if (instance == null) {
                    instance = new TrackingManager();
                }
            }
        }
        return instance;
    }

    public TrackingManager() {
        this.dailyCount = -1;
        this.initialized = false;
        // The Handler is bound to the main looper, so anything posted through it runs on the main
        // thread whichever thread built this object.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private void setContext(Context context) {
        this.appContext = context;
    }

    public final Context getContext() {
        return this.appContext;
    }

    public final void init(final Context context) {
        if (context == null) {
            return;
        }
        try {
            // The application context is stored before the block check, so a blocked context still
            // leaves getContext usable.
            this.appContext = context.getApplicationContext();
            if (ContextChecker.isBlocked(context)) {
                return;
            }
            try {
                // The earlier receiver is unregistered first, so calling init again does not leave
                // duplicate receivers.
                if (this.eventReceiver != null) {
                    LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.eventReceiver);
                    this.eventReceiver = null;
                }
            } catch (Throwable ignored) {
            }
            try {
                this.eventReceiver = new EventReceiver();
                final IntentFilter intentFilter = new IntentFilter();
                final String packageName = this.appContext.getPackageName();
                // The package name is doubled before ActionUtils builds the action, so a package
                // "a.b" passes "a.ba.b".
                intentFilter.addAction(ActionUtils.buildAction(packageName + packageName));
                LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.eventReceiver, intentFilter);
            } catch (Throwable ignored2) {
            }
            // The daily state is read on the worker about 1000 ms later, so getDailyCount returns
            // -1 during that window.
            TaskExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public final void run() {
                    TrackingManager.this.refreshDailyState(context);
                }
            }, 1000L);
        } catch (Throwable ignored3) {
        }
    }

    // The stored value has the form "yyyyMMdd-count"; a new day restarts the count at 1.
    private void refreshDailyState(Context context) {
        boolean rewrite = false;
        final String stored = PrefsHelper.getString(this.appContext, "dorvalor", "P_IL_O", "");
        this.needsReset = false;
        final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A null value skips both branches, so nothing is written and dailyCount keeps its old
        // value.
        if (stored != null) {
            if (!TextUtils.isEmpty(stored)) {
                // For a stored value of today's date plus "-5", split yields the date and "5", so
                // dailyCount becomes 5 and nothing is rewritten.
                final String[] split = stored.split("-");
                if (TextUtils.equals(split[0], today)) {
                    try {
                        this.dailyCount = Integer.parseInt(split[1]);
                    }
                    catch (NumberFormatException ex) {
                        // A non-numeric count falls back to 1 but leaves the stored string
                        // unchanged.
                        ex.printStackTrace();
                        this.dailyCount = 1;
                    }
                } else {
                    // A different date means a new day, so the count restarts and TrackerRegistry
                    // is told to reset.
                    this.needsReset = true;
                    rewrite = true;
                }
            } else {
                rewrite = true;
            }
        }
        if (rewrite) {
            PrefsHelper.putString(this.appContext, "dorvalor", "P_IL_O", today + "-1");
            this.dailyCount = 1;
        }
        // The flag is passed on and then cleared, so only this call sees it as true.
        TrackerRegistry.getInstance(context).applyNewDay(this.needsReset);
        this.needsReset = false;
    }

    /**
     * Applies the same parsing and rewrite rules as refreshDailyState but does not notify
     * TrackerRegistry.
     */
    private void loadDailyCount() {
        boolean rewrite = false;
        final String stored = PrefsHelper.getString(this.appContext, "dorvalor", "P_IL_O", "");
        this.needsReset = false;
        final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (stored != null) {
            if (!TextUtils.isEmpty(stored)) {
                final String[] split = stored.split("-");
                if (TextUtils.equals(split[0], today)) {
                    try {
                        this.dailyCount = Integer.parseInt(split[1]);
                    }
                    catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        this.dailyCount = 1;
                    }
                } else {
                    this.needsReset = true;
                    rewrite = true;
                }
            } else {
                rewrite = true;
            }
        }
        if (rewrite) {
            PrefsHelper.putString(this.appContext, "dorvalor", "P_IL_O", today + "-1");
            this.dailyCount = 1;
        }
    }

    private void initDataChannel(final Context context) {
        // The filter is registered from the cached config first, so commands are received before
        // the fetch completes.
        this.registerActionFilter(ConfigLoader.getInstance(context).getCachedConfig());
        this.fetchConfig(context);
    }

    /**
     * Being synchronized, concurrent calls cannot both pass the initialized check. A null config
     * leaves the flag false, so a later call can still schedule.
     */
    public final synchronized  void scheduleUpload(final SdkConfig sdkConfig) {
        if (this.initialized) {
            return;
        }
        if (sdkConfig != null) {
            this.initialized = true;
            SdkManager.getInstance().upload(sdkConfig);
            // The upload runs now and again 120000 ms (two minutes) later, posted through the
            // singleton's main-thread handler.
            getInstance().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SdkManager.getInstance().upload(sdkConfig);
                }
            }, 120000L);
        }
    }

    public final void fetchConfig(final Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // A fetch happens only when ConfigLoader allows it; otherwise the cached filter
                // stays in place.
                if (ConfigLoader.getInstance(context).shouldFetch()) {
                    ConfigLoader.getInstance(context).fetch(new ConfigCallback() {
                        @Override
                        public final void onLoaded(final SdkConfig sdkConfig) {
                            TrackingManager.this.registerActionFilter(sdkConfig);
                            // The registry is cleared before the new events are tracked, so events
                            // missing from the new config are dropped.
                            TrackerRegistry.getInstance(TrackingManager.this.appContext).clear();
                            TrackerRegistry.getInstance(TrackingManager.this.appContext).track(sdkConfig, sdkConfig.getEvents());
                        }
                    });
                }
            }
        });
    }

    private void registerActionFilter(final SdkConfig sdkConfig) {
        // Receiver registration is moved to the main thread, and the whole body is skipped if init
        // never set a context.
        this.runOnMain(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (TrackingManager.this.appContext == null) {
                        return;
                    }
                    try {
                        if (TrackingManager.this.actionReceiver != null) {
                            LocalBroadcastManager.getInstance(TrackingManager.this.appContext).unregisterReceiver(TrackingManager.this.actionReceiver);
                            TrackingManager.this.actionReceiver = null;
                        }
                    }
                    catch (Throwable t) {}
                    // With a null config or no actions, the new receiver is registered with an
                    // empty filter that matches no broadcast.
                    TrackingManager.this.actionReceiver = new CommandReceiver();
                    final IntentFilter intentFilter = new IntentFilter();
                    List<String> actions = null;
                    if (sdkConfig != null) {
                        actions = sdkConfig.getActions();
                    }
                    if (actions != null) {
                        final int size = actions.size();
                        if (size > 0) {
                            for (int i = 0; i < size; ++i) {
                                intentFilter.addAction(actions.get(i));
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(TrackingManager.this.appContext).registerReceiver(TrackingManager.this.actionReceiver, intentFilter);
                }
                catch (Throwable t2) {}
            }
        });
    }

    public final void setWhitelist(final String[] whitelist) {
        this.whitelist = whitelist;
    }

    public final boolean isWhitelisted(final String value) {
        if (this.whitelist == null) {
            return false;
        }
        for (final String entry : this.whitelist) {
            // TextUtils.equals treats two nulls as equal, so a null entry matches a null value.
            if (TextUtils.equals(entry, value)) {
                return true;
            }
        }
        return false;
    }

    public final void resetCache(final String event) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // The "P_CE_PE" entry is cleared and stats are reset before the filter is rebuilt
                // and the config refetched.
                PrefsHelper.putString(TrackingManager.this.appContext, "dorvalor", "P_CE_PE", "");
                StatCollector.reset(event);
                TrackingManager.this.initDataChannel(TrackingManager.this.appContext);
            }
        });
    }

    public final void setJsonConfig(final String json) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Parsing runs on the worker, and bad JSON is only printed, leaving the
                    // previous ConfigHolder.jsonConfig in place.
                    ConfigHolder.jsonConfig = new JSONObject(json);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    public final int getDailyCount() {
        return this.dailyCount;
    }

    public final void setDailyCount(final int dailyCount) {
        this.dailyCount = dailyCount;
    }

    private void runOnMain(final Runnable runnable) {
        // Already on the main thread the runnable runs at once and in order; otherwise it is
        // queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        }
        else {
            this.mainHandler.post(runnable);
        }
    }

    public static void runOnWorker(final Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    public final void postDelayed(final Runnable runnable, final long n) {
        this.mainHandler.postDelayed(runnable, n);
    }

    private void removeCallback(final Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }

    private static void runDelayedOnWorker(final Runnable runnable, final long n) {
        TaskExecutor.getInstance().executeDelayed(runnable, n);
    }

    public final boolean isSpecialAreaCode() {
        // The comparison uses the same key and default as getAreaCode, so an unset value counts as
        // special only if defaultCode equals specialCode.
        return PrefsHelper.getInt(this.appContext, "dorvalor", "area_code", Constants.AreaCode.defaultCode) == Constants.AreaCode.specialCode;
    }

    public final int getAreaCode() {
        return PrefsHelper.getInt(this.appContext, "dorvalor", "area_code", Constants.AreaCode.defaultCode);
    }

    public final void setAreaCode(final int areaCode) {
        if (this.appContext == null) {
            return;
        }
        try {
            // Writes straight to the "dorvalor" preferences that the getters read through
            // PrefsHelper. apply stores the value in memory at once and writes to disk in the
            // background.
            final SharedPreferences.Editor edit = this.appContext.getSharedPreferences("dorvalor", Context.MODE_PRIVATE).edit();
            edit.putInt("area_code", areaCode);
            edit.apply();
        }
        catch (Exception | Error ex) {}
    }
}
