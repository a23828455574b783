/*
 * Implements the view side of the base presenter contract as an activity that subclasses build on.
 * It stores the presenter, shows HTML error text inside a WebView that grows and shrinks with a
 * short height animation, shows or hides a loading panel, and opens links in an outside browser.
 * initializeErrorContainer must run before setError, and loadingContainer must be assigned before
 * the loading methods, because those methods dereference the fields. setError and
 * showLoadingIndicator both post a delayed task on a Handler bound to the calling thread's looper,
 * which moves focus so TalkBack reads the new content.
 */
package com.att.deviceunlock.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.utils.AccessibleWebViewClient;

public class BaseActivity extends AppCompatActivity implements BaseContract.View {

    /**
     * None of the toolbar fields are assigned or read in this class.
     */
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public LinearLayout leftToolbarButtonContainer;
    public ImageView leftToolbarButton;
    public ImageView rightToolbarButton;

    /**
     * Stays null until initializeErrorContainer is called.
     */
    public WebView errorContainer;
    /**
     * Not assigned in this class; it must hold the views with ids loadingContent and
     * loadingProgressBar before showLoadingIndicator runs.
     */
    public View loadingContainer;

    /**
     * Both setError branches pass this MIME type and ENCODING to the WebView load calls.
     */
    private String MIME_TYPE = "text/html; charset=utf-8";
    private String ENCODING = "UTF-8";

    public BaseContract.Actions presenter;

    @Override
    public void setPresenter(BaseContract.Actions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initializeErrorContainer (WebView errorContainer) {
        this.errorContainer = errorContainer;
        // The client is built with this activity, so it is bound to the activity's lifetime.
        this.errorContainer.setWebViewClient(new AccessibleWebViewClient(this));
    }

    @Override
    public void setError(String htmlError) {
        // An empty string clears and hides the error; a null argument throws NullPointerException
        // here.
        if (htmlError.isEmpty()) {
            errorContainer.loadData(htmlError, MIME_TYPE, ENCODING);
            errorContainer.setVisibility(View.GONE);
            // The collapse starts from the height measured when the error was last laid out.
            collapseViewAnimation(errorContainer);
        } else {
            // Wraps the caller's fragment in a full page whose stylesheet loads fonts from the app
            // assets and defines padding and margin utility classes. htmlError is inserted into
            // the body verbatim, so it can use those classes and any markup it contains is
            // rendered.
            String html = "<!DOCTYPE html>\n"
                    + "<html>\n"
                    + "   <head>\n"
                    + "       <meta charset=\"utf-8\">\n"
                    + "       <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n"
                    + "       <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\">\n"
                    + "       <title>Error Message</title>"
                    + "       <style type='text/css'>/* --- START GLOBAL STYLES --- */\n"
                    + "           @font-face {\n"
                    + "               font-family: AlecSansRegular;\n"
                    + "               src: url(\"file:///android_asset/font/font_att_alecksans_regular.ttf\") \n"
                    + "           }\n"
                    + "           @font-face {\n"
                    + "               font-family: AlecSansMedium;\n"
                    + "               src: url(\"file:///android_asset/font/font_att_alecksans_medium.ttf\")\n"
                    + "           }\n"
                    + "           @font-face {\n"
                    + "               font-family: AlecSansBold;\n"
                    + "               src: url(\"file:///android_asset/font/font_att_alecksans_bold.ttf\")\n"
                    + "           }\n"
                    + "\n"
                    + "           body{\n"
                    + "               margin: 0;               padding: 16px;               font-family: AlecSansRegular;\n"
                    + "               font-size: 15px;\n"
                    + "               color: #FFFFFF;\n"
                    + "               background-color: #CF292A;\n"
                    + "               line-height: 17px;\n"
                    + "           }\n"
                    + "\n"
                    + "           a:link{\n"
                    + "               color: #FFFFFF;\n"
                    + "           }\n"
                    + "           h1, h2, h3, h4, h5, h6{\n"
                    + "               font-family: AlecSansMedium;\n"
                    + "           }\n"
                    + "           .padding-10{\n"
                    + "               padding: 10px;\n"
                    + "           }\n"
                    + "           .padding-top-10{\n"
                    + "               padding-top: 10px;\n"
                    + "           }           .padding-right-10{\n"
                    + "               padding-right: 10px;\n"
                    + "           }           .padding-bottom-10{\n"
                    + "               padding-bottom: 10px;\n"
                    + "           }           .padding-left-10{\n"
                    + "               padding-left: 10px;\n"
                    + "           }           .padding-20{\n"
                    + "               padding: 20px;\n"
                    + "           }\n"
                    + "           .padding-top-20{\n"
                    + "               padding-top: 20px;\n"
                    + "           }           .padding-right-20{\n"
                    + "               padding-right: 20px;\n"
                    + "           }           .padding-bottom-20{\n"
                    + "               padding-bottom: 20px;\n"
                    + "           }           .padding-left-20{\n"
                    + "               padding-left: 20px;\n"
                    + "           }           .margin-10{\n"
                    + "               margin: 10px;\n"
                    + "           }\n"
                    + "           .margin-top-10{\n"
                    + "               margin-top: 10px;\n"
                    + "           }           .margin-right-10{\n"
                    + "               margin-right: 10px;\n"
                    + "           }           .margin-bottom-10{\n"
                    + "               margin-bottom: 10px;\n"
                    + "           }           .margin-left-10{\n"
                    + "               margin-left: 10px;\n"
                    + "           }           .margin-20{\n"
                    + "               margin: 20px;\n"
                    + "           }\n"
                    + "           .margin-top-20{\n"
                    + "               margin-top: 20px;\n"
                    + "           }           .margin-right-20{\n"
                    + "               margin-right: 20px;\n"
                    + "           }           .margin-bottom-20{\n"
                    + "               margin-bottom: 20px;\n"
                    + "           }           .margin-left-20{\n"
                    + "               margin-left: 20px;\n"
                    + "           }\n"
                    + "/* --- END GLOBAL STYLES --- */\n"
                    + "       </style>\n"
                    + "   </head>\n"
                    + "   <body>\n"
                    + htmlError
                    + "   </body>\n"
                    + "</html>";
            // The asset base URL lets relative links and images in htmlError resolve against the
            // app's bundled assets, which plain loadData would not do.
            errorContainer.loadDataWithBaseURL("file:///android_asset/", html, MIME_TYPE, ENCODING, null);
            errorContainer.setVisibility(View.VISIBLE);
            expandViewAnimation(errorContainer);

            // Delay by 1000 ms to focus and announce error message to TalkBack
            Handler newHandler = new Handler();
            // The task is never cancelled, so it still runs one second later even if the error is
            // cleared in the meantime.
            newHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorContainer.setFocusableInTouchMode(true);
                    errorContainer.setFocusable(true);
                    errorContainer.requestFocus();
                    // Focus on what changed so TalkBack can say it out loud
                    errorContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, 1000);
        }
    }

    /**
     * Measures the view's full content height, then grows its layout height from almost zero to
     * that height over 100 ms.
     */
    public void expandViewAnimation(final View viewToAnimate) {
        viewToAnimate.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = viewToAnimate.getMeasuredHeight();

        // Starting at one pixel makes the view appear from nearly nothing instead of jumping to
        // full size on the first frame.
        viewToAnimate.getLayoutParams().height = 1;
        viewToAnimate.setVisibility(View.VISIBLE);
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target height of 200 and an interpolated time of 0.5, the height becomes
                // 100. The last frame switches to WRAP_CONTENT so that later content changes can
                // still resize the view.
                viewToAnimate.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                viewToAnimate.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reporting true tells the framework that this animation changes the view's bounds
                // and not just how it is drawn.
                return true;
            }
        };

        expandAnimation.setInterpolator(new AccelerateInterpolator());
        expandAnimation.setDuration(100);
        viewToAnimate.startAnimation(expandAnimation);
    }

    /**
     * Shrinks the view from its current measured height to zero over 100 ms, then hides it. Its
     * layout height is left small afterwards, so showing it again relies on expandViewAnimation
     * resetting the height.
     */
    public void collapseViewAnimation(final View viewToAnimate) {
        final int initialHeight = viewToAnimate.getMeasuredHeight();

        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    viewToAnimate.setVisibility(View.GONE);
                } else{
                    // With an initial height of 120 and an interpolated time of 0.25, the height
                    // becomes 120 − 30 = 90.
                    viewToAnimate.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    viewToAnimate.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        collapseAnimation.setInterpolator(new AccelerateInterpolator());
        collapseAnimation.setDuration(100);
        viewToAnimate.startAnimation(collapseAnimation);
    }

    @Override
    public void showLoadingIndicator(String customLoadingContent) {
        // Both child views are looked up on every call, not cached.
        TextView loadingContent = loadingContainer.findViewById(R.id.loadingContent);
        final ProgressBar loadingProgressBar = loadingContainer.findViewById(R.id.loadingProgressBar);

        // An empty string clears any earlier message; a null argument throws NullPointerException.
        if (customLoadingContent.isEmpty()) {
            loadingContent.setText("");
        } else {
            loadingContent.setText(customLoadingContent);
        }

        // Delay by 500 ms to focus and announce loading message to TalkBack
        Handler newHandler = new Handler();
        // The container is made visible right after the task is posted, so it is already shown
        // when the progress bar takes focus half a second later.
        newHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setFocusableInTouchMode(true);
                loadingProgressBar.setFocusable(true);
                loadingProgressBar.requestFocus();
                // Focus on what changed so TalkBack can say it out loud
                loadingProgressBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);

        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingIndicator() {
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void launchExternalWebBrowser(String url) {
        // startActivity throws ActivityNotFoundException if no installed app can handle a VIEW
        // intent for this URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

}
