package com.att.deviceunlock.base;

import android.webkit.WebView;

/**
 * Base MVP contract: the View shows state, the Actions (presenter) hold the logic.
 */
public interface BaseContract {

    /**
     * Screens implement this. initializeErrorContainer must precede setError.
     */
    interface View {
        void setPresenter(Actions presenter);

        void initializeErrorContainer(WebView errorContainer);

        void setError(String htmlError);

        void showLoadingIndicator(String customLoadingContent);

        void hideLoadingIndicator();

        void launchExternalWebBrowser(String url);

    }

    /**
     * A presenter gets its view only through setView.
     */
    interface Actions {
        void setView(View v);
    }

}
