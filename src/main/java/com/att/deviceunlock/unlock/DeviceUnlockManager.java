/*
 * Exposes the native SIM lock routines from the rsujni library as instance methods on one eagerly
 * created singleton, reached through getInstance. The static block loads the library when the
 * class initializes, before any native method can run. Each instance method forwards directly to a
 * native method and passes SimLockException through. Where the native signature needs extra
 * arguments, the method fills them with fixed values.
 */
package com.att.deviceunlock.unlock;

public class DeviceUnlockManager {

    private static final DeviceUnlockManager ourInstance = new DeviceUnlockManager();

    public static DeviceUnlockManager getInstance() {
        return ourInstance;
    }

    private DeviceUnlockManager() {
    }

    private static native byte[] getVersions() throws SimLockException;
    private static native byte[] createRegisterKeyRequest(byte[] imeiString) throws SimLockException;
    private static native byte[] createAttestationRequest(byte[] imei) throws SimLockException;
    private static native byte[] getLockState() throws SimLockException;
    private static native byte[] processResponse(byte[] response, byte[] reboot) throws SimLockException;
    private static native byte[] createUnlockRequest(byte[] count, int userId) throws SimLockException;
    private static native void requestSLBReset() throws SimLockException;


    /**
     * Create attestation request using IMEI
     */
    public byte[] createKeyRequest(byte[] imei) throws SimLockException{
        return createAttestationRequest(imei);
    }

    public byte[] getLockStatus() throws SimLockException{
        return getLockState();
    }

    /**
     * Get unlock response for server, and then pass the reponse here to handle.
     */
    public byte[] processMessage(byte[] response) throws SimLockException{
        // Every call passes a fresh one-byte array holding 0 as processResponse's second argument.
        byte[] reboot = {0};
        return processResponse(response,reboot);
    }

    /**
     * Create unlock requst for server
     */
    public byte[] createUnlockRequest(byte[] count) throws SimLockException{
        // The extra int argument selects the private static native overload, so this call does not
        // recurse into itself; the int is always 2.
        return createUnlockRequest(count, 2);
    }

    public void resetModem() throws SimLockException{
        requestSLBReset();
    }

    static {
        // Loading here ensures the native symbols are bound before any method above is invoked.
        System.loadLibrary("rsujni");
    }

}
