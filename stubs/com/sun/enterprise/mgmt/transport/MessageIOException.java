// Stand-in for the group-communication engine: a message that cannot be read or written.
package com.sun.enterprise.mgmt.transport;

import java.io.IOException;

public class MessageIOException extends IOException {
    private static final long serialVersionUID = 1L;

    public MessageIOException(String message) {
        super(message);
    }

    public MessageIOException(Throwable cause) {
        super(cause);
    }
}
