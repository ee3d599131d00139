// Stand-in for the host server's I/O: what carries the bytes of a stream.
package jeus.io.handler;

public interface StreamHandler {
}
