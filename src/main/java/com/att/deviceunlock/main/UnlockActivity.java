/*
 * Hosts the unlock flow and implements both MainView and the eligible fragment's listener.
 * onCreate builds the presenter, hands it the SSU service object when creating it does not throw,
 * and then calls checkUnlockStatus. That method puts one of the result fragments into
 * mainFragmentContainer. The presenter answers through the MainView methods here, which swap
 * fragments, show errors and persist results in shared preferences under UNLOCK_STATUS_KEY and
 * DEVICE_IS_UNLOCKED_KEY. A network change receiver is registered while the activity is resumed
 * and unregistered when it pauses.
 */
package com.att.deviceunlock.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseActivity;
import com.att.deviceunlock.main.support.DeviceUnlockPolicyActivity;
import com.att.deviceunlock.main.support.SupportActivity;
import com.att.deviceunlock.unlock.AlreadyUnlockedFragment;
import com.att.deviceunlock.unlock.PermissionRequiredFragment;
import com.att.deviceunlock.unlock.UnlockEligibleFragment;
import com.att.deviceunlock.unlock.UnlockIneligibleFragment;
import com.att.deviceunlock.unlock.UnlockSuccessfulFragment;
import com.att.deviceunlock.utils.Constants;
import com.att.deviceunlock.utils.NetworkChangeReceiver;

public class UnlockActivity extends BaseActivity implements MainContract.MainView, UnlockEligibleFragment.UnlockEligibleFragmentListener {

    /**
     * Same value that EulaActivity uses for its READ_PHONE_STATE request.
     */
    public static final int PERMISSION_REQUEST_CODE = 10;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Stays null if creating it in onCreate throws, and in that case the presenter never receives
     * it.
     */
    com.samsung.ssu.service.b_2 ssuService;
    UnlockPresenter presenter;
    private BroadcastReceiver networkReceiver;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private String savedMessage = null;

    private void registerNetworkReceiver() {
        // Registered on every onResume and unregistered in onPause, so it only receives
        // connectivity broadcasts while this screen is in the foreground.
        this.registerReceiver(networkReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void openPolicyScreen() {
        Intent policyIntent = new Intent(UnlockActivity.this, DeviceUnlockPolicyActivity.class);

        startActivity(policyIntent);
        overridePendingTransition(R.anim.enter_slide_a, R.anim.enter_slide_b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The presenter must exist before checkUnlockStatus runs at the end of onCreate, because
        // the SSU branch calls presenter.checkSsuStatus.
        presenter = new UnlockPresenter(this);
        setPresenter(presenter);

        // Any exception is printed and swallowed, and onCreate carries on without the service.
        try {
            ssuService = com.samsung.ssu.service.b_2.o(this);
            presenter.setSsuService(ssuService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar = findViewById(R.id.defaultToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.app_name);
        setSupportActionBar(toolbar);

        rightToolbarButton = findViewById(R.id.rightToolbarButton);
        rightToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupportScreen();
            }
        });
        rightToolbarButton.setContentDescription(getString(R.string.support));
        rightToolbarButton.setVisibility(View.VISIBLE);
        findViewById(R.id.rightToolbarButtonLabel).setVisibility(View.VISIBLE);

        initializeErrorContainer(findViewById(R.id.errorWebView));
        loadingContainer = findViewById(R.id.loadingContainer);

        fragmentManager = getSupportFragmentManager();

        // Check the phone's unlock status on the preferences for the locally stored values
        preferences = getApplicationContext().getSharedPreferences(Constants.SHARED_PREFERENCES_REPO, MODE_PRIVATE);
        // preferences must be assigned first, because the RSU branch of checkUnlockStatus both
        // writes and reads them.
        checkUnlockStatus();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is created once and reused across pause and resume cycles.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver(this);
        }
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    protected void unregisterNetworkReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is caught and printed so onPause never fails on it.
            this.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void retryUnlock() {
        // Both retry and the fragment's start request go through presenter.startUnlock, which
        // chooses the SSU or RSU task from the saved status.
        presenter.startUnlock();
    }

    @Override
    public void fragStartUnlockProcess() {
        presenter.startUnlock();
    }

    @Override
    public void onUnlockFailed() {
        // Clears the unlocked flag and then reruns checkUnlockStatus, so the screen is rebuilt
        // from the new state; in the RSU branch this shows the eligible or permission fragment
        // again.
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, false);
        preferencesEditor.commit();
        checkUnlockStatus();
    }

    @Override
    public String getSubscriberId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE this returns null instead of calling TelephonyManager.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        return telephonyManager.getSubscriberId();
    }

    @Override
    public String getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        return telephonyManager.getDeviceId();
    }

    @Override
    public void saveUnlockStatus(final String status) {
        // commit writes synchronously, so getSavedUnlockStatus sees the new value as soon as the
        // presenter starts an unlock.
        preferencesEditor = preferences.edit();
        preferencesEditor.putString(Constants.UNLOCK_STATUS_KEY, status);
        preferencesEditor.commit();
    }

    @Override
    public Boolean hasNetworkUnlockPermission() {
        try {
            // Checks the permission by its string name; any exception yields false, which sends
            // checkUnlockStatus down the RSU branch.
            return ContextCompat.checkSelfPermission(this, "com.samsung.ssu.permission.NETWORK_UNLOCK") == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getSavedUnlockStatus() {
        // Returns an empty string when nothing is saved; the presenter compares the result with
        // "SSU", so an empty value leads to the RSU path.
        return preferences.getString(Constants.UNLOCK_STATUS_KEY,"");
    }

    @Override
    public void onUnlockSucceeded() {
        preferencesEditor = preferences.edit();
        // Setting the flag means a later checkUnlockStatus on the RSU branch shows the
        // already-unlocked fragment instead of the eligible one.
        preferencesEditor.putBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, true);
        preferencesEditor.commit();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fade, R.anim.exit_fade);
        fragmentTransaction
                .replace(R.id.mainFragmentContainer, new UnlockSuccessfulFragment())
                .commit();
    }

    @Override
    public void clearError() {
        setError("");
    }

    @Override
    public void showPermissionRequiredFragment() {
        // Each show method, like onUnlockSucceeded, replaces whatever is in mainFragmentContainer
        // with a fade, so only one result fragment is visible at a time.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fade, R.anim.exit_fade);
        fragmentTransaction
                .replace(R.id.mainFragmentContainer, PermissionRequiredFragment.newInstance())
                .commit();
    }

    @Override
    public void showUnlockIneligibleFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fade, R.anim.exit_fade);
        fragmentTransaction
                .replace(R.id.mainFragmentContainer, UnlockIneligibleFragment.newInstance())
                .commit();
    }

    @Override
    public void showAlreadyUnlockedFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fade, R.anim.exit_fade);
        fragmentTransaction
                .replace(R.id.mainFragmentContainer, AlreadyUnlockedFragment.newInstance())
                .commit();
    }

    @Override
    public void showUnlockEligibleFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fade, R.anim.exit_fade);
        fragmentTransaction
                .replace(R.id.mainFragmentContainer, UnlockEligibleFragment.newInstance())
               .commit();
    }

    @Override
    public void showError(String error) {
        setError(error);
    }

    @Override
    public void showConnectionError() {
        setError(getString(R.string.network_connection_error));
    }

    @Override
    public void showErrorMessage(String message) {
        setError(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // A cancelled request delivers an empty grantResults array, which counts as
                // denied; only a grant reruns checkUnlockStatus, and a denial leaves the current
                // fragment in place.
                boolean grantedResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (grantedResult) {
                    checkUnlockStatus();
                }

                return;
            }
        }
    }

    @Override
    public void fragDisplayError(String errorMessage) {
        showError(errorMessage);
    }

    @Override
    public void fragLaunchDeviceUnlockPolicyActivity() {
        Intent helpActivity = new Intent(UnlockActivity.this, DeviceUnlockPolicyActivity.class);
        startActivity(helpActivity);
        overridePendingTransition(R.anim.enter_slide_a, R.anim.enter_slide_b);
    }

    @Override
    public void openSupportScreen() {
        Intent supportIntent = new Intent(UnlockActivity.this, SupportActivity.class);
        startActivity(supportIntent);
        overridePendingTransition(R.anim.enter_slide_a, R.anim.enter_slide_b);
    }

    @Override
    public void rebootDevice() {
        try {
            // Any exception from startActivity is logged at debug level and otherwise ignored, so
            // a failed reboot leaves the screen unchanged.
            Intent reboot = new Intent("android.intent.action.REBOOT");
            startActivity(reboot);
        } catch (Exception exception) {
            Log.d("Exception", "requestDeviceShutdown: " + exception.getMessage());
        }
    }

    @Override
    public void checkUnlockStatus() {

        // Example paths: with the permission granted, the presenter queries SSU asynchronously and
        // picks the fragment itself. Without it, "RSU" is saved first. Then an unlocked flag of
        // true shows the already-unlocked fragment. A false flag with READ_PHONE_STATE missing
        // shows the permission-required fragment. A false flag with READ_PHONE_STATE granted shows
        // the eligible fragment.
        if (this.hasNetworkUnlockPermission()) {

            // If SSU is available then only check for SSU status
            presenter.checkSsuStatus();

        } else {

            // If SSU is not available then save status as RSU
            saveUnlockStatus("RSU");

            // If SSU not available and device chosen RSU but it has not been successfully unlocked
            if (!preferences.getBoolean(Constants.DEVICE_IS_UNLOCKED_KEY, false)) {

                int readStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

                if (readStateResult != PackageManager.PERMISSION_GRANTED) {
                    showPermissionRequiredFragment();
                    // Only this branch hides the loading indicator here.
                    hideLoadingIndicator();

                } else {
                    showUnlockEligibleFragment();
                }

            } else {

                // If SSU not available and device chosen RSU but it has been successfully unlocked
                showAlreadyUnlockedFragment();

            }
        }
    }

}
