/*
 * WebView that applies a fixed set of settings from both constructors and reports scroll changes
 * to one optional callback. On Android Q and later it also installs a render-process client that
 * logs a debug ping when the renderer becomes unresponsive.
 */
package com.pririvia.bestdriver.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

import unnamed.AppContainer;
import unnamed.PingManager;

public class ObservableWebView extends WebView {

    public ScrollChangedCallback onScrollChangedCallback;

    /**
     * Called from both constructors, so inflated and code-created instances get the same white
     * background, content and file access, and DOM storage.
     */
    public final void applyWebSettings() {
        setBackgroundColor(0xffffffff);

        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);

        // setWebViewRenderProcessClient exists only from Android Q, so older devices skip this
        // block.
        boolean callbackSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (callbackSupported) {
            setWebViewRenderProcessClient(new WebViewRenderProcessClient() {
                @Override
                public void onRenderProcessUnresponsive(WebView view, WebViewRenderProcess renderer) {
                    PingManager.getInstance()
                            .logMessage(PingManager.EventType.debug, "webview: unresponsive");
                }

                @Override
                public void onRenderProcessResponsive(WebView view, WebViewRenderProcess renderer) {
                    // nothing
                }
            });
        }
    }

    public ObservableWebView(final Context context) {
        super(context);
        applyWebSettings();
    }

    public ObservableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyWebSettings();
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no callback set, a scroll runs only the WebView's own handling.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrolled();
        }
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final ScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Notified after every scroll change; the call carries no scroll values.
     */
    public interface ScrollChangedCallback {
        void onScrolled();
    }
}
