/*
 * Helper for starting a screen with custom enter and exit animations.
 */
package io.soft.videovoicechanger.Voice_Changer.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /**
     * Starts the intent with the given transition, then finishes the current screen if asked.
     */
    public static void startActivityWithAnimation(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        // Must come after startActivity to apply to that transition; finish runs only after both.
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
