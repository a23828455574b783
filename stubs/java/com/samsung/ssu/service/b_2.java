/*
 * STAND-IN for Samsung's SSU service client com.samsung.ssu.service.b_2 (Samsung's SDK, talking to the
 * phone's SSU device service), which can't be had here. It is not the real client: it only keeps the
 * phone's SIM-lock state, in the SharedPreferences of the Context it is given (locked at first), so
 * that the app's SSU check and unlock run.
 */
package com.samsung.ssu.service;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {
    private static final String UNLOCKED_KEY = "unlocked";
    private final SharedPreferences device;
    private boolean connected;

    private b_2(Context context) {
        device = context.getSharedPreferences("ssu_device_stand_in", Context.MODE_PRIVATE);
    }

    /** The client for this context */
    public static b_2 o(Context context) {
        return new b_2(context);
    }

    /** Connect to the SSU service */
    public void f() {
        connected = true;
    }

    /** Disconnect from the SSU service */
    public void e() {
        connected = false;
    }

    /** The lock state: 0 locked, 1 unlocked */
    public int n() {
        checkConnected();
        return device.getBoolean(UNLOCKED_KEY, false) ? 1 : 0;
    }

    /** Unlock the phone: 1 done, 2 (ERROR_CODE_INVALID_OPERATION) when it is already unlocked */
    public int unlock() {
        checkConnected();
        if (device.getBoolean(UNLOCKED_KEY, false)) {
            return 2;
        }
        device.edit().putBoolean(UNLOCKED_KEY, true).commit();
        return 1;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("SSU service not connected");
        }
    }
}
