/*
 * Defines the two sides of the unlock screen's view–presenter split. MainView, implemented by
 * UnlockActivity, swaps fragments, shows errors, stores results and answers permission and
 * identifier queries. MainPresenter, implemented by UnlockPresenter, runs the status checks and
 * unlocks and reports back only through MainView.
 */
package com.att.deviceunlock.main;

import android.content.Context;

import com.att.deviceunlock.base.BaseContract;

public interface MainContract extends BaseContract {

    interface MainView extends BaseContract.View {

        void openPolicyScreen();

        void openSupportScreen();

        void rebootDevice();

        void checkUnlockStatus();

        void onUnlockFailed();

        String getSubscriberId();

        String getDeviceImei();

        /**
         * In the shown code the stored status is "SSU" or "RSU", and startUnlock picks its unlock
         * path from this value.
         */
        void saveUnlockStatus(final String status);

        Boolean hasNetworkUnlockPermission();

        void showPermissionRequiredFragment();

        void showUnlockIneligibleFragment();

        void showAlreadyUnlockedFragment();

        void onUnlockSucceeded();

        void retryUnlock();

        Context getContext();

        void showUnlockEligibleFragment();

        void showError(String error);

        void showConnectionError();

        void showErrorMessage(String message);

        void clearError();

        String getSavedUnlockStatus();
    }

    interface MainPresenter extends BaseContract.Actions {

        void startServerUnlock();

        void checkSsuStatus();

        void startUnlock();

        /**
         * The presenter does not create this service itself; the activity passes it in after
         * building it.
         */
        void setSsuService(com.samsung.ssu.service.b_2 ssuService);
    }
}
