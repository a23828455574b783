/*
 * Shows the support screen, where each of three entries opens its page in an external browser.
 * onCreate inflates the layout and sets up the shared toolbar, then binds each view to its URL
 * through openLinkOnClick, whose listener calls the inherited launchExternalWebBrowser on tap.
 */
package com.att.deviceunlock.main.support;

import android.os.Bundle;
import android.view.View;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseActivity;
import com.att.deviceunlock.utils.Constants;

public class SupportActivity extends BaseActivity {

    /**
     * url is final so the anonymous listener can capture it; viewId must exist in the current
     * layout, so this runs only after setContentView.
     */
    private void openLinkOnClick(int viewId, final String url) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchExternalWebBrowser(url);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        toolbar = findViewById(R.id.defaultToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.support);
        setSupportActionBar(toolbar);

        openLinkOnClick(R.id.privacyPolicy, Constants.PRIVACY_POLICY_URL);
        openLinkOnClick(R.id.termsOfService, Constants.TERMS_OF_SERVICE_URL);
        openLinkOnClick(R.id.doNotSellMyPersonalInformation, Constants.DO_NOT_SELL_MY_PERSONAL_INFORMATION_URL);
    }
}
