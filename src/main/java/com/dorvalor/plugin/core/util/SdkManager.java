/*
 * upload queues a task on the single TaskExecutor thread, and that task posts StatCollector's
 * counts as JSON to the config's URL. The counts are read when the task runs, not at the call, and
 * they are not reset after a post. A later upload therefore resends them together with any newer
 * increments.
 */
package com.dorvalor.plugin.core.util;

import com.dorvalor.plugin.config.SdkConfig;
import com.dorvalor.plugin.core.util.task.TaskExecutor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the event counts, as one JSON object, to the config's URL.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    public final void upload(final SdkConfig sdkConfig) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                if (sdkConfig.getUrl() == null) {
                    return;
                }
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(sdkConfig.getUrl()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    final OutputStream out = connection.getOutputStream();
                    out.write(StatCollector.toJson().toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the connection send the request and wait for
                    // the reply; the code itself is not checked.
                    connection.getResponseCode();
                    connection.disconnect();
                }
                catch (Throwable t) {
                    // Failures such as a bad URL or a refused connection are only printed, and
                    // nothing is retried.
                    t.printStackTrace();
                }
            }
        });
    }
}
