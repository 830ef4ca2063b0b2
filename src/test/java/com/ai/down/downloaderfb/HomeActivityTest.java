/*
 * Checks that launch builds one tab per screen, titled URL, Browse and Downloads, and starts on
 * the URL fragment. Tapping the third tab must show Downloads, hide URL and set the activity
 * title.
 */
package com.ai.down.downloaderfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.down.downloaderfb.activities.HomeActivity;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void startsWithItsThreeScreensAndSwitchesBetweenThem() {
        HomeActivity activity = launch(null, true);
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"URL", "Browse", "Downloads"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Fragments are looked up by the tags HomeActivity adds them with, which are the tab
        // titles.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("URL").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("Downloads").isVisible());

        // No idle is needed because selectScreen commits with commitNow, so visibility changes at
        // once.
        tabs.getChildAt(2).performClick();
        assertEquals("Downloads", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Downloads").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("URL").isVisible());
    }
}
