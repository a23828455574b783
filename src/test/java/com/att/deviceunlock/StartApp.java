package com.att.deviceunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone does, from the launcher activity that AndroidManifest.xml names, in
 * Robolectric (the app's host here), and prints what its screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives null when the manifest names no launcher activity, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its layout is inflated
        // and findViewById finds these views.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started: " + launcher.getSimpleName());
        System.out.println("Title:   " + ((TextView) activity.findViewById(R.id.toolbarTitle)).getText());
        System.out.println("Content: " + shadowOf((WebView) activity.findViewById(R.id.eulaContent)).getLastLoadedUrl());
        System.out.println("Button:  " + ((Button) activity.findViewById(R.id.eulaAccept)).getText());
    }
}
