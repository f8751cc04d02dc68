package com.velrotia.frame2d;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The Help screen: the app's help page (assets/help.html) in a WebView.
 */
public class WebActivity extends Activity {

    static final String HELP_URL = "file:///android_asset/help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        WebView help = (WebView) findViewById(R.id.help_web);
        help.loadUrl(HELP_URL);
    }
}
