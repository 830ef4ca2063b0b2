// Stand-in for the downloader library (com.downloader), which is not served here: a working
// HTTP(S) downloader with only the members that this app calls. Each download runs on a thread of
// its own and reports on the main thread; pause stops the transfer, resume goes on from the bytes
// already saved (from the start where the server ignores the Range header).
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {
    static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();

    /** A download of url into dirPath/fileName, to be built and started. */
    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    /** RUNNING or PAUSED; UNKNOWN for an id that is not, or no longer, under way. */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = REQUESTS.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int downloadId) {
        DownloadRequest request = REQUESTS.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = REQUESTS.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }
}
