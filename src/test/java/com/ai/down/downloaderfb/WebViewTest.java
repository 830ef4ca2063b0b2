/*
 * Tests the Browse screen without real page loads. After the go-to button shows the web view,
 * loads are fed straight to the WebViewClient's onLoadResource, with a touch down and up
 * dispatched first when a tap should come before them. A video URL loaded right after a tap must
 * open a chooser whose Download saves the file through the local server. Leaving Browse must bring
 * back the go-to view.
 */
package com.ai.down.downloaderfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.down.downloaderfb.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

public class WebViewTest extends AppTest {
    /**
     * The only served key is "/v.mp4?x=1" and every other path gets 404, so a successful download
     * shows the app dropped the bytestart parameter before fetching.
     */
    private static final String VIDEO_LOAD = "https://127.0.0.1/v.mp4?x=1&bytestart=0";

    private HomeActivity activity;
    private WebView webView;

    private void browse() {
        activity = launch(null, true);
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        activity.findViewById(R.id.action_goto_facebook).performClick();
        webView = activity.findViewById(R.id.webview);
    }

    /** A short tap on the page, then the page loads url. */
    private void tapThenLoad(String url) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, so the gesture counts as a tap rather
        // than a drag or a long press.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        load(url);
    }

    private void load(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the client's callback directly, as the web view would for each resource it
        // fetches.
        client.onLoadResource(webView, url);
        idle();
    }

    @Test
    public void goToShowsTheSiteAndLeavingResetsIt() {
        browse();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_goto).getVisibility());
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());

        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        // Any tab other than Browse makes selectScreen call resetView.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_goto).getVisibility());
    }

    @Test
    public void aTappedVideoIsOfferedAndDownloaded() throws Exception {
        startServer();
        byte[] video = "bytes of the tapped video".getBytes();
        SERVED.put("/v.mp4?x=1", video);
        browse();
        tapThenLoad(VIDEO_LOAD);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_chooser_download).performClick();
        waitUntil(() -> "Successfully Downloaded!!".equals(ShadowToast.getTextOfLatestToast()));
        // One more simulated second lets the Downloads list refresh after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(video, Files.readAllBytes(videoDir().listFiles()[0].toPath()));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_video_list_downloaded)).getAdapter().getItemCount());
    }

    @Test
    public void onlyAVideoLoadedRightAfterATapIsOfferedAndCancelCloses() {
        browse();
        tapThenLoad("https://127.0.0.1/picture.png");
        // The tap was used up by the picture load, so this video load has no tap before it and
        // must open no dialog.
        load(VIDEO_LOAD);
        assertNull(ShadowDialog.getLatestDialog());

        tapThenLoad(VIDEO_LOAD);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.action_dialog_chooser_cancel).performClick();
        assertFalse(chooser.isShowing());
    }
}
