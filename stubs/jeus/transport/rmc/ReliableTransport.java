// Stand-in for the host server's transports: sends datagrams to a multicast group through the configured interface.
package jeus.transport.rmc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import jeus.transport.Transport;

/**
 * A datagram is the group name, the target member name ("" for all) and the bytes. Nothing is
 * retransmitted: a reliable send is a plain send.
 */
public class ReliableTransport extends Transport {
    private final ReliableMulticastTransportConfig config;
    private MulticastSocket socket;

    ReliableTransport(ReliableMulticastTransportConfig config) {
        this.config = config;
    }

    @Override
    protected void open() throws IOException {
        socket = new MulticastSocket(config.interfaceAddress == null ? new InetSocketAddress(0)
                : new InetSocketAddress(config.interfaceAddress, 0));
        socket.setTimeToLive(config.timeToLive);
        NetworkInterface ni = config.networkInterface();
        if (ni != null)
            socket.setNetworkInterface(ni);
    }

    @Override
    protected void close() {
        socket.close();
    }

    public void send(byte[] bytes) throws IOException {
        send("", bytes);
    }

    public void sendReliably(byte[] bytes) throws IOException {
        send("", bytes);
    }

    /** Only the member of that name takes it. */
    public void sendReliably(String name, byte[] bytes) throws IOException {
        send(name == null ? "" : name, bytes);
    }

    private void send(String target, byte[] bytes) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 64);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeUTF(config.group);
        out.writeUTF(target);
        out.write(bytes);
        socket.send(new DatagramPacket(buf.toByteArray(), buf.size(), new InetSocketAddress(config.address, config.port)));
    }
}
