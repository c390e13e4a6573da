package com.fenrelio.speedx;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The html ad: a web view showing the creative (a page URL or markup) whose HTML5 video may go
 * full screen as a custom view over it.
 */
final class Com_Shephertz_HtmlVideo extends WebChromeClient {

    private final Activity activity;
    private final FrameLayout layout;
    private View customView;
    private CustomViewCallback customViewCallback;

    Com_Shephertz_HtmlVideo(Activity activity) {
        this.activity = activity;
        layout = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(this);
        String creative = Com_Shephertz_App_Context.str_Ad_creative_Url;
        if (creative.startsWith("http://") || creative.startsWith("https://"))
            webView.loadUrl(creative);
        else
            webView.loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null);
        layout.addView(webView);
    }

    View getLayout() {
        return layout;
    }

    boolean inCustomView() {
        return customView != null;
    }

    /** May be called off the UI thread (the ad timer). */
    void hideCustomView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                onHideCustomView();
            }
        });
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        layout.addView(view);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;
        layout.removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
}
