/*
 * Drives the license screen in Robolectric: it builds the activity, checks the title and that the
 * agreement page loads from the app's assets, then presses accept and answers the phone-state
 * request by hand. The order matters, because the unlock screen opens only once
 * onRequestPermissionsResult is called.
 */
package com.att.deviceunlock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void acceptStoresTheEulaAndOpensTheUnlockScreenOnceThePermissionIsAnswered() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertEquals("End User License Agreement", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("file:///android_asset/eula.html", shadowOf((WebView) activity.findViewById(R.id.eulaContent)).getLastLoadedUrl());

        // Accepting must both store the accepted flag in the shared preferences and ask for
        // READ_PHONE_STATE. Robolectric only records that request, so the test has to answer it
        // itself.
        activity.findViewById(R.id.eulaAccept).performClick();
        assertTrue(activity.getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, Context.MODE_PRIVATE).getBoolean(Constants.EULA_ACCEPTED_KEY, false));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A granted answer under PERMISSION_REQUEST_CODE must start UnlockActivity and finish the
        // license screen.
        activity.onRequestPermissionsResult(EulaActivity.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(UnlockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
