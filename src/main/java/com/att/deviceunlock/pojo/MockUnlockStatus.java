/*
 * Holds one status string, set by the constructor and read through getStatus.
 */
package com.att.deviceunlock.pojo;

public class MockUnlockStatus {
    String status;

    public MockUnlockStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
