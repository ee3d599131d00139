// Stand-in for the host server's networking: what names the remote end of a stream.
package jeus.net;

public interface SocketID {
}
