// Stand-in for the group-communication engine: a failed group operation.
package com.sun.enterprise.ee.cms.core;

public class GMSException extends Exception {
    private static final long serialVersionUID = 1L;

    public GMSException(String message) {
        super(message);
    }

    public GMSException(String message, Throwable cause) {
        super(message, cause);
    }
}
