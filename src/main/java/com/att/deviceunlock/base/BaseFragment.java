package com.att.deviceunlock.base;

import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

/**
 * This is the base fragment class which all fragments will inherit from
 */
public class BaseFragment extends Fragment {

    public TextView fragmentTitle;

    /**
     * Does nothing while fragmentTitle is null. The field is read again when the post runs 500 ms
     * later, so it must still be set then. Call it from the UI thread, because Handler() binds to
     * the caller's looper.
     */
    public void announceFragmentTitle () {
        if (fragmentTitle != null) {
            // Delay by 500 ms to focus and announce fragment title to TalkBack
            Handler newHandler = new Handler();
            newHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentTitle.setFocusableInTouchMode(true);
                    fragmentTitle.setFocusable(true);
                    fragmentTitle.requestFocus();
                    // Focus on what changed so TalkBack can say it out loud
                    fragmentTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, 500);
        }
    }
}
