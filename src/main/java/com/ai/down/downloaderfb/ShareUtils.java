/*
 * Wraps one saved file in a content URI with temporary read access, and offers it to other apps
 * through the system chooser.
 */
package com.ai.down.downloaderfb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtils {

    /** Offers the video at filePath to other apps through the system chooser. */
    public static void initShareIntent(Activity activity, String filePath) {
        // The authority is the package name plus ".files"; it has to match the app's FileProvider
        // entry for getUriForFile to map the path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(filePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share video"));
    }
}
