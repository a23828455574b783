package com.att.deviceunlock.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.att.deviceunlock.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the unlock screen shows, and a wait for its background work */
final class Screens {

    /**
     * Null until a fragment is committed into the container.
     */
    static Fragment shown(UnlockActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    /** Whether the error area shows a message that starts with text */
    static boolean errorShown(UnlockActivity activity, String text) {
        // The WebView keeps its last data after it is hidden, so visibility is checked first. The
        // page puts the message right after "<body>\n", which makes this a prefix match.
        return activity.errorContainer.getVisibility() == View.VISIBLE
                && shadowOf(activity.errorContainer).getLastLoadDataWithBaseURL().data.contains("<body>\n" + text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, while AsyncTasks and Retrofit calls run on their threads */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A ten-second deadline fails the test instead of letting it hang.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // The sleep lets the background threads progress; idle then runs the callbacks they
            // posted to the main looper.
            Thread.sleep(10);
            idle();
        }
    }
}
