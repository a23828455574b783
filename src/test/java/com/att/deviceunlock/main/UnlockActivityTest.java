/*
 * Checks UnlockActivity's own screen logic in Robolectric, with no unlock server. It covers which
 * fragment opens for each permission and stored state, the restart buttons, the error and loading
 * areas, the support and policy links, and connectivity broadcasts. Permissions are granted per
 * test through the application shadow. Activities the screen starts are read back with
 * getNextStartedActivity instead of being launched.
 */
package com.att.deviceunlock.main;

import static com.att.deviceunlock.main.Screens.errorShown;
import static com.att.deviceunlock.main.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.main.support.DeviceUnlockPolicyActivity;
import com.att.deviceunlock.main.support.SupportActivity;
import com.att.deviceunlock.unlock.AlreadyUnlockedFragment;
import com.att.deviceunlock.unlock.PermissionRequiredFragment;
import com.att.deviceunlock.unlock.UnlockEligibleFragment;
import com.att.deviceunlock.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's setup runs create, start and resume, so the returned activity already shows
     * its first fragment.
     */
    private UnlockActivity openUnlockScreen() {
        return Robolectric.buildActivity(UnlockActivity.class).setup().get();
    }

    @Test
    public void openShowsThePermissionEligibleOrAlreadyUnlockedScreen() {
        UnlockActivity activity = openUnlockScreen();
        // No permission is granted yet, so the activity opens on the permission screen.
        assertTrue(shown(activity) instanceof PermissionRequiredFragment);
        activity.findViewById(R.id.allowPermission).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(UnlockActivity.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The shadow grant and the result callback are both given: the callback carries the
        // answer, and the grant is what later permission checks see.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(UnlockActivity.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        assertTrue(shown(activity) instanceof UnlockEligibleFragment);
        // Without the network-unlock permission, the saved path is RSU.
        assertEquals("RSU", activity.getSavedUnlockStatus());

        // commit writes synchronously, so the next activity built reads the unlocked flag at once.
        application.getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, Context.MODE_PRIVATE).edit().putBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, true).commit();
        assertTrue(shown(openUnlockScreen()) instanceof AlreadyUnlockedFragment);
    }

    @Test
    public void restartNowRebootsAndRestartLaterFinishes() {
        UnlockActivity activity = openUnlockScreen();
        // Calling the success callback directly shows the success fragment without any request.
        // The idle lets its transaction run so the restart buttons can be found.
        activity.onUnlockSucceeded();
        Screens.idle();

        activity.findViewById(R.id.restartNowButton).performClick();
        // Robolectric only records the reboot intent and does not act on it, so restart later can
        // still be pressed on the same activity.
        assertEquals("android.intent.action.REBOOT", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.restartLaterButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorAreaAndLoadingIndicatorShowTheirText() {
        UnlockActivity activity = openUnlockScreen();
        // The error text is loaded as HTML into the error view, where errorShown reads it back. An
        // empty string hides the area.
        activity.setError("<p>Unlock failed</p>");
        assertTrue(errorShown(activity, "<p>Unlock failed</p>"));
        activity.setError("");
        assertEquals(View.GONE, activity.errorContainer.getVisibility());

        activity.showLoadingIndicator("Checking lock status");
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        assertEquals("Checking lock status", ((TextView) activity.findViewById(R.id.loadingContent)).getText().toString());
    }

    @Test
    public void supportButtonOpensTheSupportScreenWhoseLinksOpenInTheBrowser() {
        UnlockActivity activity = openUnlockScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rightToolbarButtonLabel).getVisibility());
        activity.findViewById(R.id.rightToolbarButton).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());

        // The recorded intent is replayed into a new activity, so the support screen is built as
        // it would be launched. Its terms link must open the browser at TERMS_OF_SERVICE_URL.
        SupportActivity supportActivity = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        assertEquals("Support", ((TextView) supportActivity.findViewById(R.id.toolbarTitle)).getText().toString());
        supportActivity.findViewById(R.id.termsOfService).performClick();
        Intent browser = shadowOf(supportActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Constants.TERMS_OF_SERVICE_URL, browser.getDataString());
    }

    @Test
    public void policyLinkOpensThePolicyScreen() {
        // Unlike the earlier tests here, phone state is granted before opening, so the screen
        // opens past the permission fragment.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UnlockActivity activity = openUnlockScreen();
        activity.findViewById(R.id.devicePrivacyPolicy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceUnlockPolicyActivity.class.getName(), policy.getComponent().getClassName());

        DeviceUnlockPolicyActivity policyActivity = Robolectric.buildActivity(DeviceUnlockPolicyActivity.class, policy).setup().get();
        assertEquals("file:///android_asset/device_unlock_policy.html", shadowOf((WebView) policyActivity.findViewById(R.id.policyContent)).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangeShowsAndClearsTheConnectionError() {
        ActivityController<UnlockActivity> controller = Robolectric.buildActivity(UnlockActivity.class).setup();
        // away to another screen and back: the receiver listens again
        controller.pause().resume();
        UnlockActivity activity = controller.get();
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);

        // Keeps Robolectric's default network info so it can be restored afterwards.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        // A null active network followed by the connectivity broadcast must show the network
        // error. Restoring it and broadcasting again must hide the area.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        assertTrue(errorShown(activity, application.getString(R.string.network_connection_error)));

        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        assertFalse(activity.errorContainer.getVisibility() == View.VISIBLE);
    }
}
