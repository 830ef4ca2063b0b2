/*
 * Sets up the Videos folder under the app's external files directory and starts loading an
 * interstitial ad. It then adds all three screen fragments to one container in a single
 * transaction, each tagged with its title. Switching uses only show and hide, never replace, so
 * every screen keeps its view and state. Shared links arrive through onStart at launch and through
 * onNewIntent afterwards. dirPath, notyFyData and showAdd are public for code outside the
 * activity.
 */
package com.ai.down.downloaderfb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ai.down.downloaderfb.R;
import com.ai.down.downloaderfb.fragments.DownloadedVideosFragment;
import com.ai.down.downloaderfb.fragments.URLDownloadFragment;
import com.ai.down.downloaderfb.fragments.WebViewFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Hosts the three screens (URL, Browse, Downloads), switched by the tabs on top, and takes links
 * that other apps share to it.
 */
public class HomeActivity extends BaseActivity {
    /**
     * The order matches mScreens and the tab views: 0 is URL, 1 is Browse and 2 is Downloads;
     * selectScreen relies on index 1 being Browse.
     */
    private static final String[] TITLES = {"URL", "Browse", "Downloads"};

    public String dirPath;
    private URLDownloadFragment mUrlFragment;
    private WebViewFragment mWebViewFragment;
    private DownloadedVideosFragment mDownloadsFragment;
    private Fragment[] mScreens;
    private LinearLayout mTabs;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        File dir = new File(getExternalFilesDir(null), "Videos");
        dir.mkdirs();
        // Set before the fragments are added below, so they can read it as soon as their views are
        // created.
        dirPath = dir.getAbsolutePath();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mUrlFragment = new URLDownloadFragment();
        mWebViewFragment = new WebViewFragment();
        mDownloadsFragment = new DownloadedVideosFragment();
        mScreens = new Fragment[]{mUrlFragment, mWebViewFragment, mDownloadsFragment};
        mTabs = findViewById(R.id.tabs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mScreens.length; i++) {
            transaction.add(R.id.container, mScreens[i], TITLES[i]);
            TextView tab = new TextView(this);
            tab.setText(TITLES[i]);
            tab.setPadding(24, 24, 24, 24);
            final int screen = i;
            // screen is a final copy of i, so each listener keeps its own index.
            tab.setOnClickListener(v -> selectScreen(screen));
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // commitNow rather than commit, so the fragments exist before selectScreen hides them just
        // below.
        transaction.commitNow();
        selectScreen(0);
    }

    /** Shows one screen and hides the others; leaving Browse puts it back on its go-to view. */
    public void selectScreen(int screen) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mScreens.length; i++) {
            if (i == screen) {
                transaction.show(mScreens[i]);
            } else {
                transaction.hide(mScreens[i]);
            }
            // Tab i is child i of mTabs, in screen order; a resource of 0 clears the highlight.
            mTabs.getChildAt(i).setBackgroundResource(i == screen ? R.color.colorTabSelected : 0);
        }
        transaction.commitNow();
        setTitle(TITLES[screen]);
        // Every index but 1 resets the browse view, including the selectScreen(0) call at launch,
        // which runs after the fragments' views exist.
        if (screen != 1) {
            mWebViewFragment.resetView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screens' views exist from here on, so a link shared at launch can be handed on.
        receiveSharedLink(getIntent());
        // Swapping in an empty intent stops a later onStart, such as one on returning from another
        // app, from handling the same shared link again.
        setIntent(new Intent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveSharedLink(intent);
    }

    private void receiveSharedLink(Intent intent) {
        String link = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(intent.getAction()) && link != null) {
            // Switching to URL first also resets Browse, as selectScreen does for any index but 1.
            selectScreen(0);
            mUrlFragment.reciveIntent(link);
        }
    }

    /** Rescans the download folder for the Downloads screen. */
    public void notyFyData() {
        mDownloadsFragment.notifyDataHasChanged();
    }

    public void showAdd() {
        mInterstitialAd.show();
    }
}
