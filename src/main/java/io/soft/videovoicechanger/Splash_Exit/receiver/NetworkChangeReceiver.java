/*
 * Relays a broadcast to the activity passed in at construction by calling that screen's own reload
 * method. Only the three activity types checked in onReceive get a call, and any other context is
 * ignored.
 */
package io.soft.videovoicechanger.Splash_Exit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;

import io.soft.videovoicechanger.Splash_Exit.activity.ExitActivity;
import io.soft.videovoicechanger.Splash_Exit.activity.SplashActivity;
import io.soft.videovoicechanger.Splash_Exit.activity.SplashActivity2;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * With the no-argument constructor this stays null, and instanceof is false for null, so
     * onReceive then does nothing.
     */
    Context activity = null;

    public NetworkChangeReceiver(){

    }

    public NetworkChangeReceiver(Context activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if( this.activity instanceof SplashActivity){
            ((SplashActivity)this.activity).loadContent();
        }
        else if( this.activity instanceof ExitActivity){
            ((ExitActivity)this.activity).loadExitData();
        }
        else if( this.activity instanceof SplashActivity2){
            ((SplashActivity2)this.activity).onNetworkChanged();
        }
    }
}
