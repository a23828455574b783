/*
 * Runs the server-based unlock against a local UnlockServer on the loopback address that grants
 * only ELIGIBLE_IMEI. Before any test opens UnlockActivity, setUp starts a fresh server, points
 * Constants.UNLOCK_URL at it, resets the modem state held by the DeviceUnlockManager singleton,
 * and sets the phone's IMEI and IMSI. The unlock finishes off the main thread, so tests poll with
 * Screens.waitUntil until the expected fragment or error shows.
 */
package com.att.deviceunlock.main;

import static com.att.deviceunlock.main.Screens.errorShown;
import static com.att.deviceunlock.main.Screens.shown;
import static com.att.deviceunlock.main.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;

import com.att.deviceunlock.R;
import com.att.deviceunlock.unlock.AlreadyUnlockedFragment;
import com.att.deviceunlock.unlock.DeviceUnlockManager;
import com.att.deviceunlock.unlock.RsuProtocolHandler;
import com.att.deviceunlock.unlock.SimLockException;
import com.att.deviceunlock.unlock.UnlockEligibleFragment;
import com.att.deviceunlock.unlock.UnlockIneligibleFragment;
import com.att.deviceunlock.unlock.UnlockSuccessfulFragment;
import com.att.deviceunlock.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unlockserver.UnlockServer;

@RunWith(RobolectricTestRunner.class)
public class RsuUnlockTest {
    private static final String ELIGIBLE_IMEI = "356938035643809";
    private static final String OTHER_IMEI = "490154203237518";
    private static final String IMSI = "310410123456789";

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = application.getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, Context.MODE_PRIVATE);
    private UnlockServer server;

    @Before
    public void setUp() throws Exception {
        server = new UnlockServer(ELIGIBLE_IMEI);
        Constants.UNLOCK_URL = server.url();
        // The singleton outlives each test, so without this reset one test's unlock would change
        // the lock status the next test reads.
        DeviceUnlockManager.getInstance().resetModem();
        // Granted up front so the screen opens on the eligible fragment and not on the permission
        // screen.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone(ELIGIBLE_IMEI, IMSI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the device id and subscriber id that the shadow TelephonyManager reports. The null and
     * empty values used below drive the error cases.
     */
    private void phone(String imei, String imsi) {
        TelephonyManager telephonyManager = application.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setDeviceId(imei);
        shadowOf(telephonyManager).setSubscriberId(imsi);
    }

    /**
     * The click starts the unlock in the background, so callers must wait for its outcome.
     */
    private UnlockActivity startUnlock() {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
        activity.findViewById(R.id.startUnlockButton).performClick();
        return activity;
    }

    @Test
    public void eligibleDeviceIsUnlocked() throws Exception {
        UnlockActivity activity = startUnlock();
        // Checked before any waiting: the loading indicator is up while the request runs, and it
        // is gone once the success screen shows.
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());

        waitUntil(() -> shown(activity) instanceof UnlockSuccessfulFragment);
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        assertTrue(preferences.getBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, false));
        // The first element reads 0 after an unlock, and 1 after a refusal or a reset.
        assertEquals(0, DeviceUnlockManager.getInstance().getLockStatus()[0]);
    }

    @Test
    public void deviceTheServerRefusesIsNotEligible() throws Exception {
        phone(OTHER_IMEI, IMSI);
        UnlockActivity activity = startUnlock();

        waitUntil(() -> shown(activity) instanceof UnlockIneligibleFragment);
        assertEquals(1, DeviceUnlockManager.getInstance().getLockStatus()[0]);
    }

    @Test
    public void serverErrorsShowTheirMessage() throws Exception {
        // no SIM: the server can't read the request and answers 400
        phone(ELIGIBLE_IMEI, "");
        UnlockActivity activity = startUnlock();
        waitUntil(() -> errorShown(activity, "Unlock server answered 400"));

        // With no server listening, the retry fails to connect. The screen must stay on the
        // eligible fragment and the unlocked flag must stay false.
        server.stop();
        activity.retryUnlock();
        waitUntil(() -> errorShown(activity, "Connection refused"));
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
        assertFalse(preferences.getBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, false));
    }

    @Test
    public void phoneWithoutImeiShowsUnknownImei() throws Exception {
        phone(null, IMSI);
        UnlockActivity activity = startUnlock();
        waitUntil(() -> errorShown(activity, "UnknownImei"));
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
    }

    @Test
    public void debugResetLocksTheDeviceAgain() throws Exception {
        UnlockActivity unlocked = startUnlock();
        waitUntil(() -> shown(unlocked) instanceof UnlockSuccessfulFragment);

        // A second activity reads the stored flag and opens on the already-unlocked screen. Its
        // reset relocks the modem state and clears the flag on the main looper, so one idle is
        // enough.
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertTrue(shown(activity) instanceof AlreadyUnlockedFragment);
        activity.findViewById(R.id.reset_button).performClick();
        Screens.idle();
        assertEquals(1, DeviceUnlockManager.getInstance().getLockStatus()[0]);
        assertFalse(preferences.getBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, true));
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
    }

    @Test
    public void serverUnlockStatusLeadsToItsScreen() throws Exception {
        // The status check reads GET /att/unlock, which reports the outcome of the last unlock
        // request and says "error" before any request. So the first check must show an error.
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        activity.presenter.startServerUnlock();
        waitUntil(() -> errorShown(activity, "Error"));

        // A handler built straight from the server URL, with no certificates, sends unlock
        // requests outside the activity. This moves the server's last status to success, and later
        // to fail.
        RsuProtocolHandler handler = new RsuProtocolHandler(server.url(), new ArrayList<>());
        handler.performUnlock(ELIGIBLE_IMEI, IMSI);
        activity.presenter.startServerUnlock();
        waitUntil(() -> shown(activity) instanceof UnlockSuccessfulFragment);

        try {
            handler.performUnlock(OTHER_IMEI, IMSI);
            fail();
        } catch (SimLockException notEligible) {
            assertEquals(255, notEligible.getCode());
        }
        activity.presenter.startServerUnlock();
        waitUntil(() -> shown(activity) instanceof UnlockIneligibleFragment);

        // a server that answers 404
        Constants.UNLOCK_URL = server.url() + "/missing/";
        activity.presenter.startServerUnlock();
        waitUntil(() -> errorShown(activity, "Error"));

        server.stop();
        // A refused connection shows the network message rather than the generic error.
        activity.presenter.startServerUnlock();
        waitUntil(() -> errorShown(activity, application.getString(R.string.network_connection_error)));
    }
}
