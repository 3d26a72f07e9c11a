/*
 * Opens one page, the privacy link from AppConfig, in the layout's WebView with its default
 * settings; no WebView client or JavaScript setting is applied here.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;

/**
 * Privacy policy page: AppConfig.privacyLink in a WebView.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
