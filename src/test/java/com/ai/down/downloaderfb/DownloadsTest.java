/*
 * Tests the Downloads screen against files written straight into the Videos folder before launch.
 * It covers listing with size and duration once storage permission is granted, and playing and
 * sharing a row. It also checks that a video is deleted only after the confirm dialog's positive
 * button. Durations come from Robolectric's shadow retriever, primed per file URI.
 */
package com.ai.down.downloaderfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.down.downloaderfb.activities.HomeActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class DownloadsTest extends AppTest {

    private static File saved(String name, int bytes) throws Exception {
        File file = new File(videoDir(), name);
        videoDir().mkdirs();
        // The content is all zeros, since only the length matters here.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static RecyclerView openDownloads(HomeActivity activity) {
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        idle();
        return activity.findViewById(R.id.recycler_video_list_downloaded);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSavedVideosOnceThePermissionIsGranted() throws Exception {
        File first = saved("a.mp4", 1_500_000);
        // 10 bytes rounds to 0.00MB and stands for a file that is not a readable video.
        File partial = saved("b.mp4", 10);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(first)), MediaMetadataRetriever.METADATA_KEY_DURATION, "5999");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(partial)), new IllegalArgumentException("not a video"));
        HomeActivity activity = launch(null, false);
        // Launched without the permission, so the first activity the app starts is DexterActivity,
        // the permission request.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted first and DexterActivity is then run, so the app receives a
        // granted result and loads the list.
        Robolectric.buildActivity(DexterActivity.class, asked).setup();
        idle();

        RecyclerView list = openDownloads(activity);
        assertEquals(2, list.getChildCount());
        // Row order is not asserted, so a and b are told apart by name.
        boolean aFirst = text(list.getChildAt(0), R.id.text_video_name).equals("a.mp4");
        View a = list.getChildAt(aFirst ? 0 : 1);
        View b = list.getChildAt(aFirst ? 1 : 0);
        // The expected 1.50MB for 1,500,000 bytes means the listing divides by 1,000,000, not by
        // 1,048,576 as the progress line in Utils does.
        assertEquals("size: 1.50MB", text(a, R.id.text_video_size));
        assertEquals("duration: 5 sec", text(a, R.id.text_video_duration));
        assertEquals("b.mp4", text(b, R.id.text_video_name));
        assertEquals("size: 0.00MB", text(b, R.id.text_video_size));
        assertEquals("duration: 1 sec", text(b, R.id.text_video_duration));
        // empty_view is hidden while any row is listed.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void playsAndSharesAVideo() throws Exception {
        File video = saved("a.mp4", 10);
        HomeActivity activity = launch(null, true);
        View row = openDownloads(activity).getChildAt(0);

        row.findViewById(R.id.action_video_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(video.getAbsolutePath(), play.getData().toString());

        row.findViewById(R.id.action_video_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing uses the provider URI, with a videos root name before Videos/a.mp4, unlike the
        // plain path used for playing.
        assertEquals("content://com.ai.down.downloaderfb.files/videos/Videos/a.mp4", stream.toString());
    }

    @Test
    public void deletesAVideoOnlyWhenConfirmed() throws Exception {
        File video = saved("a.mp4", 10);
        HomeActivity activity = launch(null, true);
        RecyclerView list = openDownloads(activity);

        list.getChildAt(0).findViewById(R.id.action_video_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(video.exists());
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.action_video_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists());
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
