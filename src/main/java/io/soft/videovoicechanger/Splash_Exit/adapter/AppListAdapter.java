/*
 * Binds each AppInfo of the list it holds to a grid cell: the name as text and the icon loaded by
 * Glide from its link. updateAppList swaps the whole list and redraws every cell. A tap sends an
 * ACTION_VIEW intent for the app's link. When no app on the device can open that link, a toast is
 * shown instead of a crash.
 */
package io.soft.videovoicechanger.Splash_Exit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;

/**
 * Cells of promoted apps: icon and name. A tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    private Context context;
    /**
     * Held by reference, not copied; it must not be null, because getItemCount reads its size.
     */
    private ArrayList<AppInfo> appList;

    public AppListAdapter(Context context, ArrayList<AppInfo> appList) {
        this.context = context;
        this.appList = appList;
    }

    public void updateAppList(ArrayList<AppInfo> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        final AppInfo app = appList.get(position);
        holder.nameView.setText(app.getApplicationName());
        Glide.with(context).load(app.getIconLink()).into(holder.iconView);
        // A new listener is set on every bind, so a recycled cell always opens the link of the app
        // it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ActivityNotFoundException is the only failure caught, so a link that
                    // Uri.parse accepts but no installed app handles ends in the toast.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getApplicationLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app found to open this link", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.txtAppName);
        }
    }
}
