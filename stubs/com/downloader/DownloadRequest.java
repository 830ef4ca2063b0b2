// Stand-in for the downloader library, which is not served here (see PRDownloader): one download.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    private long downloaded;
    volatile Status status = Status.UNKNOWN;
    /** The thread that may go on transferring; pause clears it. */
    private volatile Thread worker;
    private Thread lastWorker;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    /** Nothing in this app cancels a download, so this listener is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        // The listener argument is dropped without being stored, whereas the library keeps it and
        // calls onCancel when a download is cancelled.
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id (never 0). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        id = NEXT_ID.incrementAndGet();
        PRDownloader.REQUESTS.put(id, this);
        run();
        return id;
    }

    synchronized void pause() {
        if (status == Status.RUNNING) {
            status = Status.PAUSED;
            worker = null;
        }
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            run();
        }
    }

    private void run() {
        Thread previous = lastWorker;
        status = Status.RUNNING;
        worker = lastWorker = new Thread(() -> {
            try {
                if (previous != null) {
                    previous.join();
                }
                transfer();
            } catch (IOException | InterruptedException e) {
                PRDownloader.REQUESTS.remove(id);
                // The Error posted here carries nothing about its cause, unlike the library's
                // Error, which tells a server error from a connection error.
                MAIN.post(() -> onDownloadListener.onError(new Error()));
            }
        });
        worker.start();
    }

    private void transfer() throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                downloaded = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : downloaded + length;
            MAIN.post(onStartOrResumeListener::onStartOrResume);
            int n = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, downloaded > 0)) {
                byte[] buffer = new byte[65536];
                while (worker == Thread.currentThread() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    Progress progress = new Progress(downloaded, total);
                    MAIN.post(() -> onProgressListener.onProgress(progress));
                }
            }
            if (n != -1) {
                MAIN.post(onPauseListener::onPause);
                return;
            }
        } finally {
            connection.disconnect();
        }
        PRDownloader.REQUESTS.remove(id);
        MAIN.post(onDownloadListener::onDownloadComplete);
    }
}
