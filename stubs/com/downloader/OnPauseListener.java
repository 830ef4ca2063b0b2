// Stand-in for the downloader library, which is not served here (see PRDownloader).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
