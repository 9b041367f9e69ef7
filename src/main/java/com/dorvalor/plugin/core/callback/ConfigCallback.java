/*
 * ConfigLoader.fetch calls this with the config built from the JSON, after the text has been
 * cached.
 */
package com.dorvalor.plugin.core.callback;

import com.dorvalor.plugin.config.SdkConfig;

public interface ConfigCallback {
    void onLoaded(SdkConfig sdkConfig);
}
