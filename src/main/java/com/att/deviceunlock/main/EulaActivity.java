/*
 * Shows the license text in a WebView and, once the user taps accept, records acceptance in shared
 * preferences before moving on to UnlockActivity. The flow is accept click, then
 * requestPhonePermission, then openUnlockScreen, either directly or after the permission dialog
 * returns. The preferences editor is created at the end of onCreate, so it exists before any click
 * can reach the listener. One second after creation, focus is moved to the accept button for
 * accessibility users.
 */
package com.att.deviceunlock.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseActivity;
import com.att.deviceunlock.utils.AccessibleWebViewClient;
import com.att.deviceunlock.utils.Constants;

public class EulaActivity extends BaseActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    public static final int PERMISSION_REQUEST_CODE = 10;

    /**
     * If READ_PHONE_STATE is already granted this goes straight to the unlock screen; otherwise
     * the answer comes back later through onRequestPermissionsResult.
     */
    public void requestPhonePermission() {
        int readStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (readStateResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, PERMISSION_REQUEST_CODE);
        } else {
            openUnlockScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read, so the unlock screen opens whether the user granted or denied;
        // UnlockActivity then checks READ_PHONE_STATE again itself.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            openUnlockScreen();
        }
    }

    public void openUnlockScreen() {
        Intent unlockIntent = new Intent(EulaActivity.this, UnlockActivity.class);
        startActivity(unlockIntent);
        overridePendingTransition(R.anim.enter_slide_a, R.anim.enter_slide_b);
        // Finishing removes this screen from the back stack, so Back from the unlock screen does
        // not return to the license.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        toolbar = findViewById(R.id.eulaToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.eula_title);
        setSupportActionBar(toolbar);

        final Button button = findViewById(R.id.eulaAccept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferencesEditor.putBoolean(Constants.EULA_ACCEPTED_KEY, true);
                // commit writes synchronously, so the accepted flag is stored before the next
                // screen starts.
                preferencesEditor.commit();
                requestPhonePermission();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run(){
                // A button is not focusable in touch mode by default, so without these two calls
                // requestFocus would not take effect; the focus event then tells screen readers
                // where focus landed.
                button.setFocusableInTouchMode(true);
                button.setFocusable(true);
                button.requestFocus();
                button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 1000);

        WebView webView = findViewById(R.id.eulaContent);
        webView.setWebViewClient(new AccessibleWebViewClient(this));
        // Loads eula.html from the app's bundled assets folder.
        webView.loadUrl("file:///android_asset/eula.html");
        // Uses the same repository name and private mode as UnlockActivity, so both screens read
        // and write one preferences file.
        preferences = getApplicationContext().getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }
}
