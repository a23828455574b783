package com.att.deviceunlock.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.deviceunlock.base.BaseActivity;

public class AccessibleWebViewClient extends WebViewClient {
    private BaseActivity baseActivity;

    public AccessibleWebViewClient(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Open every link in an external browser instead of this web view
        baseActivity.launchExternalWebBrowser(url);

        // Returning true marks the load as handled, so this web view stays on its current page
        // while the browser opens the link.
        return true;
    }
}
