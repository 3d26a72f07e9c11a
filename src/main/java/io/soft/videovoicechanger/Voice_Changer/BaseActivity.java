/*
 * Base class for the voice changer screens. It gives subclasses the shared effect store, the
 * effect row layout, and helpers for a blocking progress dialog and short toasts.
 */
package io.soft.videovoicechanger.Voice_Changer;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Voice_Changer.data.EffectManager;

/**
 * Base of the voice-effect screens: the shared effect store, the row layout of the effect list, a
 * progress dialog and toasts.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "VoiceChanger";
    /**
     * The same singleton for every subclass, so effects loaded by one screen are seen by the next.
     */
    protected EffectManager effectStore = EffectManager.getInstance();
    protected int effectItemStyle = R.layout.item_effect;
    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        // Created on first use and then reused, so repeated calls show a single dialog.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            // Not cancelable, so the back key can't hide it; only dismissProgressDialog does.
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
