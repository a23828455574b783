/*
 * Runs the unlock through the SSU service client, whose SIM-lock state starts locked. The test
 * grants the network-unlock permission besides phone state, and with it the screen reports SSU as
 * its unlock path. UnlockActivityTest grants only phone state and gets RSU.
 */
package com.att.deviceunlock.main;

import static com.att.deviceunlock.main.Screens.errorShown;
import static com.att.deviceunlock.main.Screens.shown;
import static com.att.deviceunlock.main.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.att.deviceunlock.R;
import com.att.deviceunlock.unlock.AlreadyUnlockedFragment;
import com.att.deviceunlock.unlock.UnlockEligibleFragment;
import com.att.deviceunlock.unlock.UnlockSuccessfulFragment;
import com.att.deviceunlock.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsuUnlockTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, "com.samsung.ssu.permission.NETWORK_UNLOCK");
    }

    private UnlockActivity openUnlockScreen() throws InterruptedException {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // Polls until a first fragment is shown instead of checking right after setup, since the
        // screen may choose it only after looper work.
        waitUntil(() -> shown(activity) != null);
        return activity;
    }

    @Test
    public void lockedPhoneIsUnlockedThroughSsu() throws Exception {
        UnlockActivity activity = openUnlockScreen();
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
        assertEquals("SSU", activity.getSavedUnlockStatus());

        activity.findViewById(R.id.startUnlockButton).performClick();
        waitUntil(() -> shown(activity) instanceof UnlockSuccessfulFragment);
        assertTrue(application.getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, Context.MODE_PRIVATE).getBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, false));

        // A new activity must read the stored flag and open on the already-unlocked screen.
        assertTrue(shown(openUnlockScreen()) instanceof AlreadyUnlockedFragment);
    }

    @Test
    public void unlockingAnUnlockedPhoneShowsInvalidOperation() throws Exception {
        UnlockActivity activity = openUnlockScreen();
        activity.findViewById(R.id.startUnlockButton).performClick();
        waitUntil(() -> shown(activity) instanceof UnlockSuccessfulFragment);

        // Retrying once the client already holds the phone as unlocked makes its unlock call
        // return 2. That code shows in the error area with its name.
        activity.retryUnlock();
        waitUntil(() -> errorShown(activity, "2: ERROR_CODE_INVALID_OPERATION"));
    }
}
