/*
 * Turns a page link into a downloaded video. The link can be typed, pasted from the clipboard or
 * passed in through reciveIntent. It is checked, rewritten, fetched through RequestManager, and a
 * video address is extracted from the response text. PRDownloader then saves that address into
 * HomeActivity's dirPath while a reusable progress dialog shows progress. The download id field is
 * shared across calls so that repeat calls pause or resume. On success the host is told to refresh
 * its data and show an ad. init must run before the listeners or reciveIntent, since they use the
 * views it finds.
 */
package com.ai.down.downloaderfb.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ai.down.downloaderfb.R;
import com.ai.down.downloaderfb.RequestManager;
import com.ai.down.downloaderfb.Response;
import com.ai.down.downloaderfb.Utils;
import com.ai.down.downloaderfb.activities.HomeActivity;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class URLDownloadFragment extends BaseFragment {

    private View mView;
    private EditText mInput;
    private TextView mActionPaste, mActionDownload;
    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private AdView mAdView;
    /**
     * PRDownloader id of the current download. It is 0 at first and is reset to 0 after cancel or
     * error.
     */
    private int download;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_url, container, false);
        init();
        initListeners();
        return mView;
    }

    private void init() {
        mInput = mView.findViewById(R.id.input_fragment_url);
        mActionPaste = mView.findViewById(R.id.acition_fragment_url_paste);
        mActionDownload = mView.findViewById(R.id.acition_fragment_url_download);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflaters = getLayoutInflater();
        // The progress dialog is built once here and reused for every download.
        View dialogView = inflaters.inflate(R.layout.dialog_progress, null);
        dialogBuilder.setView(dialogView);

        progressText = dialogView.findViewById(R.id.textViewProgress);
        progressBar = dialogView.findViewById(R.id.progressBar);

        alertDialog = dialogBuilder.create();

        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Needs onCreateView to have run. performClick sends the passed URL through the same checks as
     * a manual tap.
     */
    public void reciveIntent(String intentUrl) {
        mInput.setText(intentUrl);
        mActionDownload.performClick();
    }

    private void initListeners() {
        mActionPaste.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            mInput.setText(clipboard.getText());
        });

        mActionDownload.setOnClickListener(v -> {
            String url = mInput.getText().toString();
            if (url.length() < 15 ||  !url.contains("https")) {
                Toast.makeText(mActivity, "Please enter correct URL", Toast.LENGTH_SHORT).show();
            } else {
                url = url.replace("www", "m");
                if(url.contains("permalink")){
                    url=url.split("permalink")[0];
                }
                // The progress dialog is hidden in both the response and the error callback.
                mActivity.showProgressDialog();
                RequestManager.getInstance().getUrl(url, new Response() {
                    @Override
                    public void onResponse(String response) {
                        mActivity.hideProgressDialog();
                        try {
                            // Pull the escaped target of the page's video redirect link and unescape it
                            String videoUrl=response.split("/video_redirect/\\?src=https%3A%2F%2F")[1].replaceAll("%26","&").replaceAll("%2(?=F)","/").replaceAll("%3F","?").replaceAll("%3D","=").replaceAll("/F","/").split("&amp;source=mis")[0];
                            videoUrl="https://"+videoUrl;
                            downloadVideo(videoUrl);
                        }catch (ArrayIndexOutOfBoundsException ex){
                            ex.printStackTrace();
                            Toast.makeText(mActivity,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        mActivity.hideProgressDialog();
                        Toast.makeText(mActivity,"Sorry, something went wrong.We are working on it and we'll get it fixed as soon as we ca",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void downloadVideo(String url) {
        // Acts as a toggle on the saved id: a running download is paused and nothing else happens,
        // and a paused one is resumed after the dialog is shown. Only otherwise is a new download
        // started, so url is ignored on pause and resume.
        if (Status.RUNNING == PRDownloader.getStatus(download)) {
            PRDownloader.pause(download);
            return;
        }

        alertDialog.show();
        mActionDownload.setEnabled(false);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        progressText.setText("");
        if (Status.PAUSED == PRDownloader.getStatus(download)) {
            PRDownloader.resume(download);
            return;
        }

        // The file is named from the current time in milliseconds plus ".mp4", so each new
        // download gets its own name.
        download = PRDownloader.download(url, ((HomeActivity) mActivity).dirPath, System.currentTimeMillis() + ".mp4")
                .build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {

                })
                .setOnCancelListener(() -> {
                    download = 0;
                    alertDialog.dismiss();
                })
                .setOnProgressListener(progress -> {
                    // Multiplying before dividing keeps the integer percent exact, e.g. 2,500,000
                    // of 10,000,000 bytes gives 25.
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    progressBar.setProgress((int) progressPercent);
                    progressText.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                    // The first progress event switches the bar from indeterminate to a real
                    // percentage.
                    progressBar.setIndeterminate(false);

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(mActivity, "Successfully Downloaded!!", Toast.LENGTH_SHORT).show();
                        // After 1000 ms it clears the input, re-enables the button, closes the
                        // dialog, asks the host to refresh its data and shows an ad.
                        new Handler().postDelayed(() -> {
                            mInput.setText("");
                            mActionDownload.setEnabled(true);
                            alertDialog.dismiss();
                            ((HomeActivity) mActivity).notyFyData();
                            ((HomeActivity) mActivity).showAdd();
                        }, 1000);

                    }


                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(mActivity, getString(R.string.some_error_occurred) + " 1", Toast.LENGTH_SHORT).show();
                        progressBar.setProgress(0);
                        // Resetting the id lets the next call start a new download instead of
                        // pausing or resuming this one.
                        download = 0;
                        mActionDownload.setEnabled(true);
                        alertDialog.dismiss();
                    }
                });
    }
}
