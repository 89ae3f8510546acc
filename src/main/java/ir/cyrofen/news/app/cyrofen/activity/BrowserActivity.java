package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.cyrofen.app.R;

public class BrowserActivity extends AppCompatActivity {

    WebView webView;
    EditText addressInput;
    ProgressBar progressBar;

    /**
     * Turns on zoom controls and JavaScript, installs a new PageWebClient, then loads the fixed
     * start page. onStart calls this only while the WebView has no URL.
     */
    public void loadHomePage() {
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebClient());
        webView.loadUrl("http://www.start-page.example");
    }

    /**
     * Applies the same settings and client as loadHomePage but loads nothing itself. click calls
     * it before each typed load, so every load installs a fresh PageWebClient.
     */
    public void configureWebView() {
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PageWebClient());
        settings.setJavaScriptEnabled(true);
    }

    public void click(final View view) {
        final String input = this.addressInput.getText().toString();
        final String url = input.contains("://") ? input : "http://" + input;
        this.configureWebView();
        this.webView.loadUrl(url);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Button go = (Button) findViewById(R.id.b1);

        this.webView = (WebView) findViewById(R.id.webView1);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden; PageWebClient makes it visible only between the start and finish of a
        // page load.
        this.progressBar.setVisibility(View.GONE);

        // address box
        this.addressInput = (EditText) findViewById(R.id.editText);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so the start page is loaded
        // only when no page has been loaded yet.
        if (this.webView.getUrl() == null) {
            this.loadHomePage();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's progressBar field.
     */
    public class PageWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Loading the URL into this same view and returning true keeps followed links inside
            // the activity instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
