package strangers.chat.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import strangers.chat.R;
import strangers.chat.notification.AppVisibility;

/**
 * Shows the page whose address comes in the "web_view_url" extra (privacy policy, terms).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().hide();

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppVisibility.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }
}
