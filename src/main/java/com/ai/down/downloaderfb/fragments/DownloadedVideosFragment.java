/*
 * Shows the files in the host HomeActivity's dirPath as a list of videos, with an empty view when
 * there are none. onCreateView runs init, which asks for storage write permission through Dexter.
 * Only when permission is granted is the adapter built and the first scan run by loadVideos. Item
 * callbacks open a file in a video viewer, share it, or ask before deleting it. The host must be a
 * HomeActivity, because several paths cast mActivity to it, and the host can trigger a rescan
 * through notifyDataHasChanged.
 */
package com.ai.down.downloaderfb.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.down.downloaderfb.R;
import com.ai.down.downloaderfb.ShareUtils;
import com.ai.down.downloaderfb.activities.HomeActivity;
import com.ai.down.downloaderfb.adapters.VideoFolderAdapter;
import com.ai.down.downloaderfb.models.VideoFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadedVideosFragment extends BaseFragment {

    private View mView;
    private VideoFolderAdapter mAdapter;
    /**
     * The list passed to the adapter when it is built; loadVideos and delete change this same
     * object in place and never assign a new list.
     */
    private ArrayList<VideoFile> mVideoFiles;
    private RecyclerView  recyclerView;
    private View empty;
    private AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_downloads, container, false);
        init();
        initListeners();
        return mView;
    }

    private void init() {
        mVideoFiles=new ArrayList<VideoFile>();
        recyclerView= mView.findViewById(R.id.recycler_video_list_downloaded);
        empty=mView.findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter is created only after storage permission is granted, so mAdapter stays null
        // until then and loadVideos must not run before it.
        checkPermission();

        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }


    private void checkPermission() {
        Dexter.withActivity(mActivity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Log.e("Else", "Else");
                // The adapter is given the application context and the shared mVideoFiles list,
                // and it is built only inside the grant callback.
                mAdapter=new VideoFolderAdapter(mActivity.getApplicationContext(),mVideoFiles);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClick(new VideoFolderAdapter.OnItemClick() {
                    @Override
                    public void onClick(String filePath) {
                         ((HomeActivity)mActivity).showAdd();
                        // setDataAndType replaces the data set by the constructor and adds the
                        // video/mp4 type, so a viewer can resolve the intent by type.
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(filePath));
                        intent.setDataAndType(Uri.parse(filePath), "video/mp4");
                        startActivity(intent);
                    }

                    @Override
                    public void onRemove(int position) {
                        // position is an index into mVideoFiles; nothing is removed until the user
                        // confirms in the dialog.
                        delete(position);
                    }

                    @Override
                    public void onShare(String filePath) {
                        ((HomeActivity)mActivity).showAdd();
                        ShareUtils.initShareIntent(mActivity,filePath);
                    }
                });
                // The first scan runs only after the adapter exists, because loadVideos calls
                // notifyDataSetChanged on it.
                loadVideos(false);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continuing the request lets the system permission prompt appear, instead of
                // leaving the request pending.
                token.continuePermissionRequest();
            }
        }).check();
    }
    /**
     * Rebuilds the list from a fresh listing of dirPath, then replaces the shared list's contents,
     * refreshes the adapter and toggles the empty view. It needs mAdapter to exist.
     */
    public void loadVideos(boolean compareWithExisting) {
        ArrayList<VideoFile> values = new ArrayList<VideoFile>();
        String dirPath = ((HomeActivity)mActivity).dirPath;
        File videoDir = new File(dirPath);
        // listFiles returns null when the path is missing or is not a directory; the list is then
        // cleared and the empty view shown.
        File[] list = videoDir.listFiles();

        if (list != null){
            // Every entry in the directory becomes an item; there is no filter by type or
            // extension.
            for (int i = 0; i < list.length; i++)
            {
                VideoFile video = new VideoFile();
                video.setBoolean_selected(false);
                video.setPath(list[i].getAbsolutePath());
                video.setPathThumb(list[i].getAbsolutePath());
                video.setName(list[i].getName());
                // Bytes are divided by 1e6 and printed with two decimals in the default locale,
                // e.g. 5,242,880 bytes gives "size: 5.24MB".
                video.setSize("size: "+String.format("%.2f", (list[i].length()/1e6))+"MB");
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String time = null;
                try {
                    retriever.setDataSource(mActivity, Uri.fromFile(list[i]));
                    time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                    // A file that can't be read as a video, e.g. a partial download, has no duration.
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed even when setDataSource
                        // throws.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String duration="";
                try{
                    // A null duration makes parseLong throw NumberFormatException, so unreadable
                    // files show "duration: 1 sec". value/1000 is integer division, so 125,700 ms
                    // gives "duration: 125 sec".
                    long value=Long.parseLong(time);
                    duration="duration: "+Math.round(value/1000)+" sec";
                }catch(NumberFormatException s){
                    duration="duration: 1 sec";
                }
                video.setDuration(duration);
                values.add(video);
                if(compareWithExisting)
                {
                    for(VideoFile videoFile:mVideoFiles)
                    {
                        if(video.getName().equals(videoFile.getName()))
                        {

                        }
                    }
                }
            }
        }
        // The list is cleared and refilled only after the whole scan, so the adapter never sees a
        // partly built list.
        mVideoFiles.clear();
        mVideoFiles.addAll(values);
        mAdapter.notifyDataSetChanged();
        if (mVideoFiles.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before deleting the file at position. The file and the list entry are
     * removed only when the user taps Yes.
     */
    private void delete(final int position) {


        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.AlertDialogStyle);

// Setting Dialog Message
        alert.setMessage("Are you sure you want to delete this file?").setCancelable(true)


                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // position is read when Yes is tapped, so it indexes the list as it is at
                        // that moment.
                        File finalFileToDelete = new File(mVideoFiles.get(position).getPath());

                            try {
                                // getCanonicalFile is the only call here that throws IOException;
                                // if it does, or the file isn't deleted, the list and the view are
                                // left unchanged.
                                if (!finalFileToDelete.getCanonicalFile().delete()) {
                                    return;
                                }
                                // The entry is removed only after the file was actually deleted,
                                // so the list and the disk stay in step.
                                mVideoFiles.remove(position);
                                mAdapter.notifyDataSetChanged();
                                if (mVideoFiles.size() == 0) {
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.GONE);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }



                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.setCancelable(true);

        // getButton returns null until the dialog is shown, so the button colors are set only
        // after show().
        alertDialog.show();

//Customizing Alertdialog Buttons.
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

//Setting Button text color
        nbutton.setTextColor(ContextCompat.getColor(mActivity,R.color.colorPrimary));
        pbutton.setTextColor(ContextCompat.getColor(mActivity,R.color.colorPrimary));
 }

    /**
     * Public hook for the host to rescan. The null check skips it when init has not yet created
     * the list.
     */
    public void notifyDataHasChanged(){
        if(mVideoFiles!=null)
        loadVideos(true);
    }

    private void initListeners() {

    }
}
