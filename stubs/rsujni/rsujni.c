/*
 * STAND-IN for the native library rsujni, the phone's SIM-lock engine, which only the phone has.
 * It implements the natives that DeviceUnlockManager's public methods reach and keeps the lock
 * state in this process: locked at first.
 *   createAttestationRequest(imei) -> "ATTEST:<imei>", and remembers the IMEI
 *   processResponse(answer)        -> "GRANT:<that IMEI>" unlocks; "DENY:..." throws SimLockException 255;
 *                                     anything else throws SimLockException 1
 *   getLockState()                 -> {1} locked, {0} unlocked
 *   requestSLBReset()              -> locks the device again
 */
#include <jni.h>
#include <string.h>

static jbyte locked = 1;
static char attested_imei[64];

static void throw_sim_lock(JNIEnv *env, int code, const char *message) {
    jclass cls = (*env)->FindClass(env, "com/att/deviceunlock/unlock/SimLockException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (*env)->NewObject(env, cls, init, code, (*env)->NewStringUTF(env, message)));
}

static jbyteArray to_bytes(JNIEnv *env, const void *data, size_t length) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) length, data);
    return array;
}

/* Copies a Java byte array into buf as a C string, cut to the buffer's size */
static void to_string(JNIEnv *env, jbyteArray array, char *buf, size_t size) {
    jsize length = (*env)->GetArrayLength(env, array);
    if ((size_t) length >= size) length = (jsize) size - 1;
    (*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) buf);
    buf[length] = 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_att_deviceunlock_unlock_DeviceUnlockManager_createAttestationRequest(JNIEnv *env, jclass cls, jbyteArray imei) {
    char request[80] = "ATTEST:";
    to_string(env, imei, attested_imei, sizeof attested_imei);
    strcat(request, attested_imei);
    return to_bytes(env, request, strlen(request));
}

JNIEXPORT jbyteArray JNICALL
Java_com_att_deviceunlock_unlock_DeviceUnlockManager_getLockState(JNIEnv *env, jclass cls) {
    return to_bytes(env, &locked, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_att_deviceunlock_unlock_DeviceUnlockManager_processResponse(JNIEnv *env, jclass cls, jbyteArray response, jbyteArray reboot) {
    char answer[128];
    to_string(env, response, answer, sizeof answer);
    if (strncmp(answer, "GRANT:", 6) == 0 && attested_imei[0] && strcmp(answer + 6, attested_imei) == 0) {
        locked = 0;
        return to_bytes(env, &locked, 1);
    }
    if (strncmp(answer, "DENY:", 5) == 0) {
        throw_sim_lock(env, 255, "Device is not eligible for unlock");
    } else {
        throw_sim_lock(env, 1, "Invalid unlock response");
    }
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_att_deviceunlock_unlock_DeviceUnlockManager_requestSLBReset(JNIEnv *env, jclass cls) {
    locked = 1;
}
