/*
 * fetch stores the text of the JSON held in ConfigHolder and then hands the callback an SdkConfig
 * built from it, and does nothing while none is held. getCachedConfig and shouldFetch read only
 * that stored text. Loaders for any context share the one entry, and with a null context nothing
 * is stored, so shouldFetch stays true.
 */
package com.dorvalor.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalor.plugin.core.callback.ConfigCallback;
import com.dorvalor.plugin.core.util.ConfigHolder;
import com.dorvalor.plugin.core.util.PrefsHelper;

import org.json.JSONObject;

/**
 * Loads the config from ConfigHolder and caches its text in preferences "dorvalor" under "P_CE_PE".
 */
public class ConfigLoader {
    private final Context context;

    private ConfigLoader(final Context context) {
        this.context = context;
    }

    public static ConfigLoader getInstance(final Context context) {
        return new ConfigLoader(context);
    }

    public final SdkConfig getCachedConfig() {
        final String cached = PrefsHelper.getString(this.context, "dorvalor", "P_CE_PE", "");
        try {
            // Empty text means nothing is cached yet. Malformed text throws from JSONObject and is
            // caught below, so both cases give null.
            return TextUtils.isEmpty(cached) ? null : new SdkConfig(new JSONObject(cached));
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public final boolean shouldFetch() {
        return TextUtils.isEmpty(PrefsHelper.getString(this.context, "dorvalor", "P_CE_PE", ""));
    }

    public final void fetch(final ConfigCallback configCallback) {
        final JSONObject json = ConfigHolder.jsonConfig;
        if (json == null) {
            return;
        }
        PrefsHelper.putString(this.context, "dorvalor", "P_CE_PE", json.toString());
        configCallback.onLoaded(new SdkConfig(json));
    }
}
