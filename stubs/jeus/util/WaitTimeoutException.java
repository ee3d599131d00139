// Stand-in for the host server's utilities: a wait that ran out of time.
package jeus.util;

public class WaitTimeoutException extends Exception {
    public WaitTimeoutException(String message) {
        super(message);
    }
}
