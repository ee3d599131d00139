// Stand-in for the group-communication engine: a typed message of named elements.
package com.sun.enterprise.mgmt.transport;

import java.io.IOException;
import java.io.Serializable;

public interface Message {
    int getType();

    Object addMessageElement(String name, Serializable value);

    Object getMessageElement(String name);

    /** The 16-byte header followed by the serialized elements. */
    byte[] getPlainBytes() throws IOException;

    /** Reads the header at offset and returns the body length. */
    int parseHeader(byte[] bytes, int offset) throws VersionMismatchException;

    void parseMessage(byte[] bytes, int offset, int length) throws MessageIOException;
}
