package com.miot.common.exception;

/** Stand-in for the SDK's error. */
public class MiotException extends Exception {
    public MiotException(String message) {
        super(message);
    }
}
