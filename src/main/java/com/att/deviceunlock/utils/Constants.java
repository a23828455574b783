package com.att.deviceunlock.utils;

import com.att.deviceunlock.R;

/**
 * Renaming the preferences repository or any key string leaves values saved under the old name
 * unread. The flag fields hold resource ids, not the flag values, which are read through
 * Resources.getBoolean.
 */
public class Constants {
    // Resource id of the debug build flag
    public static int IS_DEBUG_BUILD = R.bool.isDebugBuild;
    // Resource id of the flag to show RSU errors as they are instead of through the not-eligible screen
    public static int SHOW_RSU_ERROR_MESSAGE = R.bool.showRsuErrorMessage;

    // Shared preferences repository identifier
    public static String SHARED_PREFERENCES_REPO = "DeviceUnlockSharedPreferences";
    // Key to save eula acceptance under in shared preferences
    public static String EULA_ACCEPTED_KEY = "eulaVersion1Accepted";
    // Key to save device unlocked status under in shared preferences
    public static String DEVICE_IS_UNLOCKED_KEY = "deviceIsUnlocked";
    // Key to save the unlock method ("SSU" or "RSU") under in shared preferences
    public static String UNLOCK_STATUS_KEY = "unlockStatus";

    // Device Unlock URL(s)
    public static String UNLOCK_URL = "https://unlock.example";
    public static String TEST_UNLOCK_URL = "https://unlock.test.example";

    // Web page URL(s)
    public static String PRIVACY_POLICY_URL = "https://company.example/privacy_policy";
    public static String TERMS_OF_SERVICE_URL = "https://company.example/legal/terms.html";
    public static String DO_NOT_SELL_MY_PERSONAL_INFORMATION_URL = "https://company.example/privacy/rights_choices.html";
}
