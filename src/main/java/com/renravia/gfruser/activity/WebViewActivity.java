/*
 * Loads the "uri" extra into a WebView with JavaScript and DOM storage enabled, and shows the
 * "title" extra in the header. start puts both extras on the intent.
 */
package com.renravia.gfruser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.base.BaseActivity;

/**
 * Shows the page given in the extra "uri" under the title given in the extra "title".
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private TextView titleName;
    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("uri", url);
        intent.putExtra("title", title);
        // A non-Activity context, such as the Application, has no task to join, so it needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        backClose = findViewById(R.id.back_close);
        titleName = findViewById(R.id.title_name);
        webView = findViewById(R.id.web_view);
        backClose.setOnClickListener(this);

        // A missing title extra gives null, which TextView shows as empty text.
        titleName.setText(getIntent().getStringExtra("title"));
        WebSettings settings = webView.getSettings();
        // These two settings are what pages that rely on scripts or localStorage need.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links are followed inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String uri = getIntent().getStringExtra("uri");
        // With no uri extra nothing is loaded and the page stays blank.
        if (uri != null) {
            webView.loadUrl(uri);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources. The WebView must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
