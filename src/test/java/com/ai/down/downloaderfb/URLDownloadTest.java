/*
 * Drives the URL screen end to end against the local HTTPS server. /post is a page that links its
 * video through the site's redirect form. The app must fetch it, pull out the video link, and save
 * the bytes in the Videos folder under a numeric name. Links come from typing, pasting, or a share
 * intent at launch or while open. A held download checks pause and resume, and bad input checks
 * the error toasts.
 */
package com.ai.down.downloaderfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.down.downloaderfb.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

public class URLDownloadTest extends AppTest {
    private static final byte[] VIDEO = "not really a video, but bytes to save".getBytes();
    private static final String LINK = "https://127.0.0.1/post";

    @Before
    public void serve() throws Exception {
        startServer();
        SERVED.put("/post", pageLinking("/my%20video.mp4"));
        SERVED.put("/my%20video.mp4", VIDEO);
    }

    private static void tapDownload(HomeActivity activity, String input) {
        ((EditText) activity.findViewById(R.id.input_fragment_url)).setText(input);
        activity.findViewById(R.id.acition_fragment_url_download).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the download to be saved, and checks what the screens show after it. */
    private static void assertSaved(HomeActivity activity, int files) throws Exception {
        waitForToast("Successfully Downloaded!!");
        // One more simulated second lets work queued after the success toast run before the
        // checks, such as the Downloads list refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File[] saved = videoDir().listFiles();
        assertEquals(files, saved.length);
        for (File file : saved) {
            // Saved names are digits plus .mp4 and never come from the link, so "my%20video.mp4"
            // does not appear.
            assertTrue(file.getName().matches("\\d+\\.mp4"));
            assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        }
        assertEquals("", ((EditText) activity.findViewById(R.id.input_fragment_url)).getText().toString());
        assertEquals(files, ((RecyclerView) activity.findViewById(R.id.recycler_video_list_downloaded)).getAdapter().getItemCount());
        // Reset so that a later wait in the same test cannot match this toast.
        ShadowToast.reset();
    }

    @Test
    public void pasteFillsTheInput() {
        HomeActivity activity = launch(null, true);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", LINK));
        activity.findViewById(R.id.acition_fragment_url_paste).performClick();
        assertEquals(LINK, ((EditText) activity.findViewById(R.id.input_fragment_url)).getText().toString());
    }

    @Test
    public void downloadsTheVideoOfALink() throws Exception {
        HomeActivity activity = launch(null, true);
        tapDownload(activity, LINK);
        assertSaved(activity, 1);
    }

    @Test
    public void downloadsALinkSharedAtLaunchAndWhileOpen() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK);
        // Launched with the share intent, so the download starts from onStart without any tap.
        HomeActivity activity = launch(share, true);
        assertSaved(activity, 1);
        // The same link delivered again through onNewIntent yields a second file, not an
        // overwrite.
        controller.newIntent(share);
        assertSaved(activity, 2);
    }

    @Test
    public void aSecondTapPausesTheDownloadAndAThirdResumesIt() throws Exception {
        // 200,000 random bytes, seeded with 7 so every run gets the same data; half of them,
        // 100,000, are sent before the server holds.
        byte[] video = new byte[200_000];
        new Random(7).nextBytes(video);
        SERVED.put("/held", pageLinking(HELD));
        SERVED.put(HELD, video);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1/held");
        launch(share, true);
        waitUntil(() -> videoDir().listFiles().length == 1 && videoDir().listFiles()[0].length() == video.length / 2);
        File file = videoDir().listFiles()[0];

        // Sharing the link again while it downloads acts as the second tap: the download pauses
        // and the progress dialog must close.
        controller.newIntent(share);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        RELEASE.complete(null);
        // Data already in flight may still grow the file, but 200 ms later it must be shorter than
        // the whole video.
        waitUntil(() -> file.length() > video.length / 2);
        Thread.sleep(200);
        idle();
        assertTrue(file.length() < video.length);

        // The third share resumes the download, which the server's Range support allows; the final
        // file must equal the video byte for byte.
        controller.newIntent(share);
        waitForToast("Successfully Downloaded!!");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void badLinksPagesAndDownloadsAreTold() throws Exception {
        HomeActivity activity = launch(null, true);
        tapDownload(activity, "abc");
        // "abc" is rejected before any request is made, so the toast is already there without
        // waiting.
        assertEquals("Please enter correct URL", ShadowToast.getTextOfLatestToast());

        SERVED.put("/empty", "<html>no video here</html>".getBytes());
        tapDownload(activity, "https://127.0.0.1/empty");
        waitForToast("Something Went Wrong");

        tapDownload(activity, "https://127.0.0.1/missing");
        // /missing is not in SERVED, so the server answers 404.
        waitForToast("Sorry, something went wrong.We are working on it and we'll get it fixed as soon as we ca");

        SERVED.put("/gone", pageLinking("/gone.mp4"));
        tapDownload(activity, "https://127.0.0.1/gone");
        // The page links /gone.mp4, which is not served, so the video fetch itself fails. The
        // Download button must be enabled again and no file must be kept.
        waitForToast("Some error occurred 1");
        assertTrue(activity.findViewById(R.id.acition_fragment_url_download).isEnabled());
        assertEquals(0, videoDir().listFiles().length);
    }
}
