// Stand-in for the host server's I/O: the handler of a TCP stream, writing frames with a wait for completion.
package jeus.io.impl.nio.handler;

import java.io.IOException;

import jeus.io.handler.StreamHandler;
import jeus.net.SocketStream;

public class NIOStreamHandler implements StreamHandler {
    /** Writes here are synchronous, so a write has completed when it returns. */
    public static final class Write {
        public void waitDone() {
        }
    }

    private static final Write DONE = new Write();
    private final SocketStream stream;

    public NIOStreamHandler(SocketStream stream) {
        this.stream = stream;
    }

    /** Writes bytes as a message frame, or as a reply frame when reply is true. */
    public Write write(byte[] bytes, long timeoutMillis, boolean reply) throws IOException {
        if (reply)
            stream.writeReply(bytes);
        else
            stream.write(bytes);
        return DONE;
    }
}
