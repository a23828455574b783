package com.att.deviceunlock.unlock.exception;

/**
 * The unlock server's answer could not be read
 */
public class MalformedResponseException extends Exception {

    public MalformedResponseException(String message) {
        super(message);
    }
}
