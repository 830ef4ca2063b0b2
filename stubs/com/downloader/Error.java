// Stand-in for the downloader library, which is not served here (see PRDownloader): a failed
// download.
package com.downloader;

public class Error {
}
