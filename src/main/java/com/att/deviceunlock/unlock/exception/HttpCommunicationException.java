package com.att.deviceunlock.unlock.exception;

/**
 * The unlock server answered with a status other than success
 */
public class HttpCommunicationException extends Exception {

    public HttpCommunicationException(String message) {
        super(message);
    }
}
