// Stand-in for the host server's networking: a connection given up because the two nodes keep the other one between them.
package jeus.net.connection;

import java.io.IOException;

public class CrossConnectionException extends IOException {
    public CrossConnectionException(String message) {
        super(message);
    }
}
