/*
 * Shows each saved video as a row: a thumbnail that Glide draws from the path, the file's name,
 * and play, share and delete buttons. The adapter does not play, share or delete anything itself.
 * Each button calls the MyCreationListener with the row's position. The caller then acts on its
 * list and notifies the adapter.
 */
package io.soft.videovoicechanger.Splash_Exit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.soft.videovoicechanger.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows over the caller's own list of video paths, not a copy, so that the caller's removals show
 * after notifyDataSetChanged. The row controls hand their position to the listener.
 */
public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.ViewHolder> {
    private Context context;
    private MyCreationListener listener;
    /**
     * Shared with the caller; every bind and count reads it directly.
     */
    private ArrayList<String> videoPaths;

    /**
     * Each method gets the position the row was bound at, an index into the list given to the
     * constructor.
     */
    public interface MyCreationListener {
        void playVideo(int pos);

        void shareVideo(int pos);

        void confirmDelete(int pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, play, share, delete;
        TextView name;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            name = view.findViewById(R.id.tv_name);
            play = view.findViewById(R.id.iv_play);
            share = view.findViewById(R.id.iv_share);
            delete = view.findViewById(R.id.iv_delete);
        }
    }

    public MyCreationAdapter(Context context, MyCreationListener listener, ArrayList<String> videoPaths) {
        this.context = context;
        this.listener = listener;
        this.videoPaths = videoPaths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_my_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String path = videoPaths.get(position);
        // Glide gets the thumbnail straight from the file path.
        Glide.with(context).load(path).into(holder.thumbnail);
        // getName keeps only the last part of the path, so "/x/y/clip.mp4" shows as "clip.mp4".
        holder.name.setText(new File(path).getName());
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playVideo(position);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.shareVideo(position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }
}
