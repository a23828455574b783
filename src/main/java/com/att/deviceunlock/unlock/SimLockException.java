package com.att.deviceunlock.unlock;

/**
 * Checked exception that pairs a numeric code with the message. Callers show both, for example
 * "Error Code: " followed by getCode().
 */
public class SimLockException extends Exception {

    private int mCode;

    public SimLockException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
