/*
 * Binds the shared list of VoiceEffect objects to list rows, inflated from a layout the caller
 * chooses. getView reuses a row when the list passes one back, fills in the name and state icon
 * from the effect at that position, and attaches a fresh click listener, so a reused row always
 * reports the effect it now shows. The list is kept by reference, so playing flags set elsewhere
 * appear on the next redraw.
 */
package io.soft.videovoicechanger.Voice_Changer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Voice_Changer.model.VoiceEffect;

import java.util.ArrayList;

/**
 * Rows of the effect list: the effect's name and a pause mark while it plays, a play mark
 * otherwise. Tapping a row tells the listener.
 */
public class EffectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VoiceEffect> effects;
    private int rowLayout;
    private OnEffectListener onEffectListener;

    public interface OnEffectListener {
        void onEffectItemClick(VoiceEffect effect, int position);
    }

    public EffectAdapter(Context context, ArrayList<VoiceEffect> effects, int rowLayout) {
        this.context = context;
        this.effects = effects;
        this.rowLayout = rowLayout;
    }

    public void setOnEffectListener(OnEffectListener onEffectListener) {
        this.onEffectListener = onEffectListener;
    }

    public int getCount() {
        return this.effects.size();
    }

    public Object getItem(int position) {
        return this.effects.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so an effect's id changes if the list is reordered.
        return position;
    }

    /**
     * Row views are recycled, so every bind must set the text, icon and listener; skipping one
     * would leave another effect's values on the row.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.rowLayout, parent, false);
        }
        final VoiceEffect effect = this.effects.get(position);
        ((TextView) view.findViewById(R.id.effect_name)).setText(effect.getName());
        ((ImageView) view.findViewById(R.id.effect_state)).setImageResource(effect.isPlaying() ? R.drawable.pause : R.drawable.play);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is optional; with none set, taps do nothing.
                if (EffectAdapter.this.onEffectListener != null) {
                    EffectAdapter.this.onEffectListener.onEffectItemClick(effect, position);
                }
            }
        });
        return view;
    }
}
