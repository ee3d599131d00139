// Stand-in for the group-communication engine: a message header of another format version.
package com.sun.enterprise.mgmt.transport;

public class VersionMismatchException extends MessageIOException {
    private static final long serialVersionUID = 1L;
    private final int myVersion;
    private final int yourVersion;

    public VersionMismatchException(int myVersion, int yourVersion) {
        super("message version " + yourVersion + ", expected " + myVersion);
        this.myVersion = myVersion;
        this.yourVersion = yourVersion;
    }

    public int getMyVersion() {
        return myVersion;
    }

    public int getYourVersion() {
        return yourVersion;
    }
}
