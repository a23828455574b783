package com.att.deviceunlock.main;

import android.content.Context;

import com.att.deviceunlock.base.BaseContract;

/**
 * This is the UnlockContract interface used in the communication between the unlock view and UnlockPresenter
 * Please see BaseContract for more details on these interfaces
 */
public interface UnlockContract extends BaseContract {

    /**
     * Adds the unlock flow screens on top of BaseContract.View. The presenter reads the IMSI, IMEI
     * and a Context only through this interface.
     */
    interface View extends BaseContract.View {
        void startUnlockProcess();
        void resetUnlockSharedPreferenceFlag();
        void loadUnlockEligibleFragment();
        void loadUnlockIneligibleFragment();
        void loadAlreadyUnlockedFragment();
        void loadUnlockSuccessfulFragment();
        void loadPermissionRequiredFragment();
        void loadSupportActivity();
        void launchDeviceUnlockPolicyActivity();
        void requestDeviceShutdown();
        void checkDevicePermission();
        String getDeviceImsi();
        String getDeviceImei();
        void displayUnlockError();
        void displayCustomError(String errorMsg);
        void displayNetworkConnectionError();
        void hideError();
        Context getContext();
    }

    /**
     * Presenter side of the unlock flow. It gets its view through the inherited setView.
     */
    interface Actions extends BaseContract.Actions{
        void checkLockStatus();
        void processDeviceUnlock();
        void processMockDeviceUnlock();
    }

}
