/*
 * Gives static read access to one boolean kept in the app's default SharedPreferences; it keeps no
 * state of its own.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class AddModeUtils {
    /**
     * The flag stored under "add_mode" in the default preferences; false until something stores
     * true there.
     */
    public static boolean isAddMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_mode", false);
    }
}
