/*
 * Shows a web page in a WebView, titled and addressed by Intent extras written by start().
 * onCreate inflates the layout, then initView reads the name and URL and sets up the action bar
 * with an up arrow. initData configures the WebView, loads the URL, exposes a JavaScript object
 * named "OpenBook", keeps every navigation inside the WebView and drives the progress bar from
 * load progress. The up arrow finishes the activity, and the WebView is destroyed with it.
 */
package com.quavetia.app.base.page.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.app.base.R;

public class WebViewActivity extends AppCompatActivity {

  public WebView webview;
  public ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    // initView must run first, because initData uses the webview and viewPath it sets.
    initView();
    initData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      webview.destroy();
    } catch (Exception e) {
      // A failure while destroying the WebView is only logged, so the activity still finishes
      // tearing down.
      Log.d("WebViewActivity", "WebView destroy fail.");
    }
  }

  public String viewName;
  public String viewPath;

  public final void initView() {
    //页面组件
    webview = findViewById(R.id.webview);
    progressBar = findViewById(R.id.progressBar);

    Intent intent = getIntent();
    if (intent != null) {
      viewName = intent.getStringExtra("viewName");
      viewPath = intent.getStringExtra("viewPath");
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // A missing name extra gives an empty title rather than null.
      actionBar.setTitle(viewName == null ? "" : viewName);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // This home item is the up arrow enabled in initView.
    if (item.getItemId() == android.R.id.home) {
      finish();

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public final void initData() {
    Log.d("WebViewActivity", "open url:" + viewPath);

    WebSettings settings = webview.getSettings();
    settings.setUseWideViewPort(false);
    settings.setLoadWithOverviewMode(true);
    settings.setDisplayZoomControls(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptEnabled(true);
    //多窗口
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setBuiltInZoomControls(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    //Web View open url
    webview.loadUrl(viewPath);
    webview.addJavascriptInterface(new JsBookOperation(), "OpenBook");

    //Prevent to open system browser to open url
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link inside this WebView instead of
        // passing it to another app.
        view.loadUrl(url);
        return true;
      }
    });

    webview.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar is visible below 100 and hidden once loading has finished.
        if (newProgress != 100) {
          progressBar.setVisibility(View.VISIBLE);
        } else {
          progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
      }
    });
  }

  public class JsBookOperation {
    private JsBookOperation() {
    }

    @JavascriptInterface
    public void postMessage(String jsonMessage) {
    }
  }

  /**
   * The extra keys must match those that initView reads.
   */
  public static void start(Context context, String viewName, String viewPath) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("viewName", viewName);
    intent.putExtra("viewPath", viewPath);
    context.startActivity(intent);
  }
}
