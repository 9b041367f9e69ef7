/*
 * On any broadcast it is registered for, passes the cached config to
 * TrackingManager.scheduleUpload. That config is null when nothing is cached or the text does not
 * parse, and the intent itself is never read.
 */
package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalor.plugin.config.ConfigLoader;
import com.dorvalor.plugin.manager.TrackingManager;

/**
 * Registered for the config's actions: the first such action starts the uploads.
 */
public class CommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TrackingManager.getInstance().scheduleUpload(ConfigLoader.getInstance(context).getCachedConfig());
    }
}
