// Stand-in for the host server's networking: the acceptor's answer to a connection handshake.
package jeus.net;

public enum NetworkControlPacket {
    ACCEPT, CROSS_CONNECTION
}
