/*
 * Shows a mobile web page with JavaScript enabled in a WebView and turns a short tap on a video
 * into a download. The touch listener sets wasClicked on a quick tap. onLoadResource reads that
 * flag, and when the next loaded resource URL contains ".mp4" it opens a chooser dialog. Choosing
 * download saves the file into HomeActivity's dirPath with PRDownloader while a shared progress
 * dialog shows progress. A goto button and resetView switch between the WebView and a placeholder
 * view.
 */
package com.ai.down.downloaderfb.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ai.down.downloaderfb.R;
import com.ai.down.downloaderfb.Utils;
import com.ai.down.downloaderfb.activities.HomeActivity;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;

public class WebViewFragment extends BaseFragment {

    /**
     * gotoView is the placeholder shown in place of the WebView until the goto button is tapped.
     */
    private View mView,gotoView;
    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private WebView webView;
    private int download;
    /**
     * The touch listener and onLoadResource share these three fields; ClickedUrlForDownload keeps
     * the last chosen video address.
     */
    private  long startClickTime = 0;
    private boolean wasClicked = false;
    private String ClickedUrlForDownload="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_webview, container, false);
        init();
        initListeners();
        return mView;
    }

    private void init() {
        webView = mView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://m.facebook.com/");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflaters = getLayoutInflater();
        View dialogView = inflaters.inflate(R.layout.dialog_progress, null);
        dialogBuilder.setView(dialogView);

        progressText = dialogView.findViewById(R.id.textViewProgress);
        progressBar = dialogView.findViewById(R.id.progressBar);

        alertDialog = dialogBuilder.create();
        gotoView=mView.findViewById(R.id.view_goto);
        mView.findViewById(R.id.action_goto_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                gotoView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * The gotoView null check skips the switch when the view has not been created yet.
     */
    public void resetView(){
        if(gotoView!=null){
            webView.setVisibility(View.GONE);
            gotoView.setVisibility(View.VISIBLE);
        }
    }
    private void initListeners() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                System.out.println("your current url when webpage loading.." + url);

            }



            @Override
            public void onPageFinished(WebView view, final String url)
            {
                System.out.println("your current url when webpage loading.. finish" + url);
                super.onPageFinished(view, url);
            }

            @Override

            public void onLoadResource(WebView view, String url) {

                // A resource loaded right after a tap is taken as the video the user picked
                if (wasClicked) {
                    // The flag is cleared before the URL is checked, so only the first resource
                    // loaded after a tap is examined, whether or not it is a video.
                    wasClicked = false;

                    if (url.contains(".mp4"))
                    {
                        ClickedUrlForDownload=url.split("&bytestart")[0];
                        openDownloadDialog(ClickedUrlForDownload);
                    }
                }
                else {
                    super.onLoadResource(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url)
            {
                System.out.println("when you click on any interlink on webview that time you got url :-" + url);
                return super.shouldOverrideUrlLoading(view, url);

            }

        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records the press time so the release can measure how long the finger stayed
                    // down.
                    startClickTime = System.currentTimeMillis();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long clickDuration = System.currentTimeMillis() - startClickTime;
                    // A press shorter than the system tap timeout counts as a tap; with a 100 ms
                    // timeout, 80 ms is a tap and 300 ms is not.
                    if(clickDuration < ViewConfiguration.getTapTimeout()) {
                        //click event has occurred
                        wasClicked = true;

                    }
                    else {
                        wasClicked = false;
                        //this was not a click
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
    }

    /**
     * Builds a new chooser dialog for each detected video. It cannot be cancelled, so only its two
     * buttons close it.
     */
    private void openDownloadDialog(String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflaters = getLayoutInflater();
        View dialogView = inflaters.inflate(R.layout.dialog_download_chooser, null);
        dialogBuilder.setView(dialogView);

        TextView actionDownload = dialogView.findViewById(R.id.action_dialog_chooser_download);
        TextView actionDCancel =  dialogView.findViewById(R.id.action_dialog_chooser_cancel);

        final AlertDialog alertDialog1 = dialogBuilder.create();
        alertDialog1.setCancelable(false);
        alertDialog1.show();

        actionDownload.setOnClickListener(v->{
            //Code to download
            downloadVideoFIle(url);
            alertDialog1.dismiss();
        });        actionDCancel.setOnClickListener(v->{
           alertDialog1.dismiss();
        });


    }

    /**
     * Uses the same id toggle as the URL screen: a running download is paused, a paused one is
     * resumed, and only otherwise is url downloaded.
     */
    private void downloadVideoFIle(String url) {
        if (Status.RUNNING == PRDownloader.getStatus(download)) {
            PRDownloader.pause(download);
            return;
        }
        alertDialog.show();
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        progressText.setText("");
        if (Status.PAUSED == PRDownloader.getStatus(download)) {
            PRDownloader.resume(download);
            return;
        }
        // The file is named from the current time in milliseconds plus ".mp4" inside the host's
        // dirPath.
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
                    // Integer percent, with the multiplication done first, e.g. 750 of 3,000 bytes
                    // gives 25.
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    progressBar.setProgress((int) progressPercent);
                    progressText.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                    progressBar.setIndeterminate(false);

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(mActivity, "Successfully Downloaded!!", Toast.LENGTH_SHORT).show();
                        // After 1000 ms it closes the progress dialog and asks the host to refresh
                        // its data.
                        new Handler().postDelayed(() -> {
                            alertDialog.dismiss();
                            ((HomeActivity) mActivity).notyFyData();
                        }, 1000);

                    }


                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(mActivity, getString(R.string.some_error_occurred) + " 1", Toast.LENGTH_SHORT).show();
                        progressBar.setProgress(0);
                        // Clearing the id makes the next download call start a new transfer.
                        download = 0;
                        alertDialog.dismiss();
                    }
                });

    }
}
