/*
 * Shows one web page from the intent's URL, with an optional title, a progress bar and error
 * dialogs. onCreate reads the extras, logs a screen view, sets up the no-internet listener and
 * calls setupWebView. setupWebView builds the WebView and its client and loads the page only when
 * a network is connecting or connected. The client callbacks share the pageLoaded flag, which is
 * set when the requested URL finishes: it hides the progress bar and stops later load errors from
 * showing the network error. Links are routed through UrlOpener, and back presses walk the WebView
 * history first.
 */
package ai.driveway.insurance.ui.activities.simplewebview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pririvia.bestdriver.ui.view.ObservableWebView;
import com.earnix.android.drive_it.R;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity;
import unnamed.AppContainer;
import unnamed.AwarenessDialogHelper;
import unnamed.ContextWrapperProvider;
import unnamed.NetworkUtil;
import unnamed.NoInternetDialogHelper;
import unnamed.ServiceRegistry;
import unnamed.UrlOpener;

public class SimpleWebViewActivity extends BaseActivity {

  public String                   title;
  public String                   url;
  public ObservableWebView        webView;
  public FrameLayout              webViewWrapper;
  public ProgressBar              progressBar;
  /**
   * Stays true once set, so errors that arrive after the requested page has finished are ignored.
   */
  public boolean                  pageLoaded;
  public NoInternetDialogHelper   networkHelper;
  public androidx.appcompat.app.AlertDialog errorDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_simple_web_view);

    final Intent intent = getIntent();
    title = intent.getStringExtra("ai.driveway.insurance.ui.activities.simplewebview.TITLE");
    url   = intent.getStringExtra("ai.driveway.insurance.ui.activities.simplewebview.URL");

    // The screen and category names come from the "screen" and "cat" extras of the launching
    // intent.
    ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.screen_view, intent.getStringExtra("screen"), intent.getStringExtra("cat"), "view", null);

    if (title != null) {
      getSupportActionBar().setTitle(title);
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    networkHelper = new NoInternetDialogHelper();
    // Dismissing the no-internet dialog closes the whole screen, since there is no page to show.
    networkHelper.setListener(new AwarenessDialogHelper.Listener() {
      @Override
      public void onShown() {
        webView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onDismissed() {
        webView.setVisibility(View.INVISIBLE);
        finish();
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    pageLoaded  = false;

    setupWebView();
  }

  public final void showNetworkError() {
    // The strings come from the application-wide context held by AppContainer rather than from
    // this activity.
    Context   context      = AppContainer.getInstance().getContext();
    String    errorTitle   = context.getString(R.string.network_error_message_title);
    String    errorMessage = context.getString(R.string.network_error_message_explanation_text);
    progressBar.setVisibility(View.GONE);
    // INVISIBLE rather than GONE hides the page while the wrapper keeps its space in the layout.
    webViewWrapper.setVisibility(View.INVISIBLE);
    showErrorDialog(errorTitle, errorMessage);
  }

  public final void setupWebView() {

    if (url == null) {
      return;
    }

    webViewWrapper = (FrameLayout) findViewById(R.id.webview_wrapper);

    if (webViewWrapper == null) {
      return;
    }

    // The view is built on the application context and is only added to the wrapper once loading
    // starts.
    webView = new ObservableWebView(getApplicationContext());

    webViewWrapper.setVisibility(View.VISIBLE);

    webView.setWebViewClient(new WebViewClient() {

      public UrlOpener urlOpener = new UrlOpener();

      @Override
      public void onPageFinished(WebView view, String pageUrl) {
        super.onPageFinished(view, pageUrl);
        // A finish for any other URL, such as an intermediate redirect, leaves the flag false; an
        // empty requested URL accepts any finished page.
        if (pageUrl.equals(url) || url.equals("")) {
          pageLoaded = true;
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (pageLoaded && !isFinishing() && !isDestroyed()) {
              progressBar.setVisibility(View.GONE);
            }
          }
        });
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isFinishing() && !isDestroyed()) {
              // Each page start makes the bar VISIBLE. Only the finished target page removes it
              // with GONE.
              progressBar.setVisibility(View.VISIBLE);
            }
          }
        });
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This callback also fires for subresources, so before the page finishes, any failed
        // request shows the network error. HTTP errors count only for the main frame.
        if (!pageLoaded) {
          showNetworkError();
        }
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!pageLoaded && request.isForMainFrame()) {
          showNetworkError();
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Returning true means UrlOpener handled the link and the WebView does not load it. The
        // String overload below serves older Android versions that call the deprecated form.
        return urlOpener.openUrl(url, SimpleWebViewActivity.this);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return urlOpener.openUrl(url, SimpleWebViewActivity.this);
      }
    });

    // When offline, the WebView is never attached or loaded, so the dialog's listener is what ends
    // the screen.
    if (NetworkUtil.Companion.isNetworkConnectingOrConnected(getApplicationContext())) {
      webView.loadUrl(url);
      webViewWrapper.addView(webView);
    } else {
      networkHelper.showNoInternetDialog(SimpleWebViewActivity.this);
    }
  }

  public final void showErrorDialog(final String title, final String message) {
    // Posting queues the dialog behind the current callback on the WebView's thread.
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.setVisibility(View.VISIBLE);
        AlertDialogBuilder builder = new AlertDialogBuilder(SimpleWebViewActivity.this, true);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // OK only closes the dialog; the activity stays open with the page area hidden.
            errorDialog.dismiss();
          }
        });
        errorDialog = builder.build();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);

  }

  @Override
  public void onBackPressed() {
    // Index 0 is the first page loaded, so back navigates inside the WebView only after at least
    // one further page, such as a link followed in place.
    if (webView != null && webView.copyBackForwardList().getCurrentIndex() > 0) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(base));
  }
}
