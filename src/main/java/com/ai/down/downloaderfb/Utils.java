package com.ai.down.downloaderfb;

import java.util.Locale;

public class Utils {

    /** The progress dialog's line, e.g. 1572864 of 3145728 bytes gives "1.50 MB / 3.00 MB". */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return String.format(Locale.ENGLISH, "%.2f MB / %.2f MB", currentBytes / 1048576.0, totalBytes / 1048576.0);
    }
}
