/*
 * Shows the terms-of-use page in a web view during onboarding and moves the user on once they
 * agree. onCreateView builds the screen once, loads the configured terms URL and wires the web
 * client: a page start shows a progress dialog and disables the next button, and a page finish
 * dismisses it and reveals the screen unless an error was seen. An error before the page has
 * loaded swaps in about:blank and shows a no-connection dialog, and dismissing that dialog
 * finishes the activity. Tapping next needs a network connection, logs the acceptance, clears
 * several stores and then routes on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pririvia.bestdriver.ui.screen.activities.OBActivity;
import com.pririvia.bestdriver.ui.view.ObservableWebView;
import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.List;

public class TermsFragment extends BaseScreenFragment {
    public ProgressDialog loadingDialog;
    public ObservableWebView webView;
    public View rootView;
    public String termsUrl;
    public boolean hasScrolledToBottom;
    public Button nextButton;
    /**
     * Set when a page finishes whose URL equals the terms URL or contains "blank"; the error
     * callbacks read it to decide whether to replace the page.
     */
    public boolean pageLoaded;
    /**
     * Once set, only setHasError clears it, and while it is true a finished load keeps the screen
     * invisible.
     */
    public boolean hasError;
    public NoInternetDialogHelper noConnectionDialog;
    public List<DriverData> acceptedList = new ArrayList<>();

    public TermsFragment() {
        hasScrolledToBottom = false;
        hasError = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // A dialog still up from a page load is dismissed here so it is not left on screen after
        // the fragment goes.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackScreen("terms_consent", "onboarding");

        // The inflated view is cached, so a later call returns the same view without reloading the
        // page or rewiring the listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.terms_overlay, container, false);
            // The screen stays hidden until a load finishes without an error.
            rootView.setVisibility(View.INVISIBLE);
            termsUrl = AppContainer.getInstance().getConfigRepository().getConfig().getUrl().getTermsOfUseUrl();
            webView = (ObservableWebView) rootView.findViewById(R.id.policy_terms_view);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setOnScrollChangedCallback(new ObservableWebView.ScrollChangedCallback() {
                @Override
                public void onScrolled() {
                    // Counts as read once the remaining content fits within 105% of the visible height
                    if ((int) Math.floor(webView.getContentHeight() * AppContainer.getInstance().getContext().getResources().getDisplayMetrics().density) - webView.getScrollY() <= webView.getHeight() * 1.05 && !hasScrolledToBottom) {
                        // With content height 1000 and density 2 the page is 2000 px; at scrollY
                        // 1100 and height 900 the remaining 900 is within 945, so the event fires,
                        // and the flag keeps it to one firing.
                        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "terms_consent", "onboarding", "scroll", "scrolled");
                        hasScrolledToBottom = true;
                    }
                }
            });
            pageLoaded = false;
            webView.setWebViewClient(new WebViewClient() {
                private final UrlOpener urlOpener = new UrlOpener();

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The colour int has a zero alpha byte, so the background is fully
                    // transparent.
                    view.setBackgroundColor(0xFFFFFF);
                    // This also matches the about:blank page loaded by resetWebView, so an errored
                    // page still counts as loaded and later errors no longer reset it.
                    if (url.equals(getTermsUrl(TermsFragment.this)) || url.contains("blank")) {
                        pageLoaded = true;
                    }
                    // This acts only while the loading dialog is up, so a finish with no dialog
                    // showing leaves the button and visibility untouched; the activity check
                    // guards only the dismiss.
                    if (pageLoaded && getLoadingDialog(TermsFragment.this) != null && getLoadingDialog(TermsFragment.this).isShowing()) {
                        if (getActivity() != null) {
                            loadingDialog.dismiss();
                        }
                        if (!hasError) {
                            nextButton.setEnabled(true);
                            rootView.setVisibility(View.VISIBLE);
                        } else {
                            rootView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Skipped while the fragment is detached, since the dialog needs an activity
                    // and string resources.
                    if (getActivity() != null && isAdded()) {
                        nextButton.setEnabled(false);
                        // A dialog that is already showing is reused, so redirects and repeated
                        // starts do not stack dialogs.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = ProgressDialog.show(getActivity(), TermsFragment.this.getString(R.string.common_webview_loading_label), TermsFragment.this.getString(R.string.common_webview_loading_explanation_text));
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The legacy, HTTP (main frame only) and API 23 error callbacks all do the
                    // same thing: they always set hasError, but only before the page has loaded do
                    // they swap in about:blank and show the no-connection dialog.
                    hasError = true;
                    if (!pageLoaded) {
                        resetWebView(view);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // Errors for images, scripts and other subresources are ignored; only a
                    // failing main page counts.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    hasError = true;
                    if (!pageLoaded) {
                        resetWebView(view);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // Every link is handed to the opener, and when it returns true the web view
                    // does not load the link itself.
                    return urlOpener.openUrl(url, getActivity());
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                    String urlString = request.getUrl().toString();
                    return urlOpener.openUrl(urlString, getActivity());
                }

                @TargetApi(23)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    hasError = true;
                    if (!pageLoaded) {
                        resetWebView(view);
                    }
                }
            });
            webView.loadUrl(termsUrl);


            // Created after loadUrl; the web client callbacks that use it arrive later on the main
            // thread.
            noConnectionDialog = new NoInternetDialogHelper();
            noConnectionDialog.setListener(new AwarenessDialogHelper.Listener() {
                @Override
                public void onShown() {
                    webView.setVisibility(View.VISIBLE);
                    ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.screen_view, "no_connection", "app_assistance", "view", null);
                }

                @Override
                public void onDismissed() {
                    // Dismissing the no-connection dialog ends the whole host activity, not just
                    // this screen.
                    webView.setVisibility(View.INVISIBLE);
                    requireActivity().finish();
                }
            });

            nextButton = (Button) rootView.findViewById(R.id.button_next);
            // Takes the store's latest driver list, or the empty list if it has not emitted yet,
            // once at view creation, so later changes are not seen here.
            acceptedList = (List) ServiceRegistry.INSTANCE.getDriversStore().observeDrivers().blockingMostRecent(java.util.Collections.emptyList()).iterator().next();
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a connection only the no-connection dialog is shown, and nothing is
                    // logged or cleared.
                    if (NetworkUtil.Companion.isNetworkConnectingOrConnected(getActivity())) {
                        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "terms_consent", "onboarding", "tap", "agreed_tapped");
                        PingManager.getInstance().logMessage(PingManager.EventType.temrs_accept, "terms:" + getTermsUrl(TermsFragment.this));
                        // The stores are cleared before any route is taken, so every branch below
                        // starts without their old contents.
                        resetSessionState();
                        // Routes in this order: missing permissions go to the permission step;
                        // otherwise a pending account setup goes to the family step unless
                        // SdkUtils reports 10; anything else opens screen 5 and closes this
                        // activity.
                        if (!PermissionManager2.getInstance().hasAllPermissions()) {
                            // Assumes the host is an OBActivity, and any other host fails the
                            // cast.
                            OBActivity activity = (OBActivity) getActivity();
                            activity.postModelEvent(OBActivity.Step.PERMISSION, null);
                        } else if (10 != SdkUtils.getApiVersion() && ScreenRouter.hasPendingAccountSetup(acceptedList)) {
                            OBActivity activity = (OBActivity) getActivity();
                            activity.postModelEvent(OBActivity.Step.FAMILY, null);
                        } else {
                            ScreenRouter.navigateToScreen(TermsFragment.this.getActivity(), 5);
                            TermsFragment.this.getActivity().finish();
                        }
                    } else {
                        getNoConnectionDialog(TermsFragment.this).showNoInternetDialog(getActivity());
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Dismisses any loading dialog, replaces the page with about:blank and shows the no-connection
     * dialog; when the blank page finishes, it marks the page loaded.
     */
    public final void resetWebView(WebView view) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        view.loadUrl("about:blank");
        noConnectionDialog.showNoInternetDialog(getActivity());
    }

    /**
     * Empties five stores: discounts, weekly stats, recall, agent and discount preview.
     */
    public final void resetSessionState() {
        ServiceRegistry registry = ServiceRegistry.INSTANCE;
        registry.getDiscountsStore().clear();
        registry.getWeeklyStatsStore().clear();
        registry.getRecallStore().clear();
        registry.getAgentStore().clear();
        registry.getDiscountPreviewStore().clear();
    }

    /**
     * The static accessors and setters from here on read or write the fields directly with no
     * checks, so outside code sees the same state as the inner callbacks.
     */
    public static View getRootView(TermsFragment fragment) {
        return fragment.rootView;
    }

    public static boolean hasScrolledToBottomOf(TermsFragment o) {
        return o.hasScrolledToBottom;
    }

    public static boolean hasErrorOf(TermsFragment o) {
        return o.hasError;
    }

    public static boolean isPageLoaded(TermsFragment o) {
        return o.pageLoaded;
    }

    public static ProgressDialog getLoadingDialog(TermsFragment o) {
        return o.loadingDialog;
    }

    public static String getTermsUrl(TermsFragment o) {
        return o.termsUrl;
    }

    public static Button getNextButton(TermsFragment o) {
        return o.nextButton;
    }

    public static NoInternetDialogHelper getNoConnectionDialog(TermsFragment o) {
        return o.noConnectionDialog;
    }

    public static ObservableWebView getWebViewOf(TermsFragment o) {
        return o.webView;
    }

    public static void setScrolledToBottom(TermsFragment fragment, boolean flag) {
        fragment.hasScrolledToBottom = flag;
    }

    public static void setHasError(TermsFragment fragment, boolean flag) {
        fragment.hasError = flag;
    }

    public static void setPageLoaded(TermsFragment fragment, boolean flag) {
        fragment.pageLoaded = flag;
    }

    public static void setLoadingDialog(TermsFragment fragment, ProgressDialog loadingDialog) {
        fragment.loadingDialog = loadingDialog;
    }

    public static void handleWebError(TermsFragment fragment, WebView view) {
        fragment.resetWebView(view);
    }

    public static void resetSessionStateOf(TermsFragment fragment) {
        fragment.resetSessionState();
    }
}
