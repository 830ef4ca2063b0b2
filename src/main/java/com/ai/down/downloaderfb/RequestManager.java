/*
 * Runs HTTP GET requests one after another on a single background thread. Each page's UTF-8 text,
 * or the failure's text, goes to a Response on the main thread. All callers share the instance
 * from getInstance, so one slow request delays every request queued after it.
 */
package com.ai.down.downloaderfb;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pages with HTTP GET off the main thread and answers on the main thread.
 */
public class RequestManager {
    private static RequestManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public void getUrl(String url, Response response) {
        mExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                // The whole body is buffered before decoding, so a multi-byte character split
                // across two reads still decodes correctly.
                String page = body.toString("UTF-8");
                mMainHandler.post(() -> response.onResponse(page));
            } catch (Exception e) {
                // Any failure becomes its toString text, including an HTTP error status that makes
                // getInputStream throw; it is posted so that onError also runs on the main thread.
                mMainHandler.post(() -> response.onError(String.valueOf(e)));
            }
        });
    }
}
