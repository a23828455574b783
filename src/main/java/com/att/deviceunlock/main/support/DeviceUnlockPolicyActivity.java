/*
 * Shows the unlock policy page bundled in the app's assets in a WebView, under the shared toolbar.
 */
package com.att.deviceunlock.main.support;

import android.os.Bundle;
import android.webkit.WebView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseActivity;
import com.att.deviceunlock.utils.AccessibleWebViewClient;

public class DeviceUnlockPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_unlock_policy);

        // The toolbar fields are inherited and can only be found after setContentView has inflated
        // the layout.
        toolbar = findViewById(R.id.defaultToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.device_unlock_policy);
        setSupportActionBar(toolbar);

        WebView webView = findViewById(R.id.policyContent);
        // Set before loadUrl so this client also handles the first page load.
        webView.setWebViewClient(new AccessibleWebViewClient(this));
        webView.loadUrl("file:///android_asset/device_unlock_policy.html");
    }
}
