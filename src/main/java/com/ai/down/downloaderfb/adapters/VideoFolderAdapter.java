/*
 * Binds a list of VideoFile objects to rows that show name, size and duration. Taps on each row's
 * three actions go to one OnItemClick listener. The list is kept by reference, so its owner
 * changes it and then notifies the adapter. setOnItemClick must be called before any row is
 * tapped.
 */
package com.ai.down.downloaderfb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.down.downloaderfb.R;
import com.ai.down.downloaderfb.models.VideoFile;

import java.util.ArrayList;

/** Rows of saved videos, each with Play, Share and Delete. */
public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.ViewHolder> {

    /**
     * Play and share pass the file path; remove passes the row's current adapter position so the
     * owner can drop that entry from the list.
     */
    public interface OnItemClick {
        void onClick(String filePath);

        void onRemove(int position);

        void onShare(String filePath);
    }

    private final Context mContext;
    private final ArrayList<VideoFile> mVideoFiles;
    private OnItemClick mOnItemClick;

    public VideoFolderAdapter(Context context, ArrayList<VideoFile> videoFiles) {
        mContext = context;
        mVideoFiles = videoFiles;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoFile video = mVideoFiles.get(position);
        holder.name.setText(video.getName());
        holder.size.setText(video.getSize());
        holder.duration.setText(video.getDuration());
        // Each bind replaces the previous listeners, so a recycled row acts on its new video.
        holder.play.setOnClickListener(v -> mOnItemClick.onClick(video.getPath()));
        holder.share.setOnClickListener(v -> mOnItemClick.onShare(video.getPath()));
        // The position is read at tap time rather than captured at bind, because rows above may
        // have been removed since. It is NO_POSITION (-1) while the row is being removed.
        holder.delete.setOnClickListener(v -> mOnItemClick.onRemove(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mVideoFiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, size, duration;
        final View play, share, delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_video_name);
            size = itemView.findViewById(R.id.text_video_size);
            duration = itemView.findViewById(R.id.text_video_duration);
            play = itemView.findViewById(R.id.action_video_play);
            share = itemView.findViewById(R.id.action_video_share);
            delete = itemView.findViewById(R.id.action_video_delete);
        }
    }
}
