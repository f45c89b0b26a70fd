package com.dalnovo.model;

/**
 * A request that got no HTTP 200 answer.
 */
public class NetException extends Exception {

    public NetException(String message) {
        super(message);
    }

    public NetException(Throwable cause) {
        super(cause);
    }
}
