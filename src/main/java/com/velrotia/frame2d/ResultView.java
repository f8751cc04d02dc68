package com.velrotia.frame2d;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import html.htmlString;

/**
 * Shows the HTML result of the last analysis (FNAME in PATH, as MathMod writes them) inside a
 * page with the shared style and tab script, built the way LForceView builds its own.
 */
public class ResultView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_view);
        WebView result = (WebView) findViewById(R.id.result_web);

        String fileName = getIntent().getStringExtra("FNAME");
        String path = getIntent().getStringExtra("PATH");

        String html = "<html><head><style>html{font-family:Verdana;}</style>"
                + "<title>Structural Analysis Result</title>"
                + htmlString.styleHtml() + "\n</head>\n<body>\n"
                + LForceView.ReadResult(path, fileName)
                + "\n" + htmlString.tabScript() + "\n</body></html>";

        // The tab script switches the tables, so JavaScript must be on before loading.
        result.getSettings().setJavaScriptEnabled(true);
        result.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
