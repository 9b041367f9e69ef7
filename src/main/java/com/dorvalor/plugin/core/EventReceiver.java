/*
 * Hands the "event" extra of each broadcast to TrackerRegistry, which counts only tracked names.
 * An intent without that extra passes null, which is ignored.
 */
package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TrackerRegistry.getInstance(context).onEvent(intent.getStringExtra("event"));
    }
}
