// Stand-in for the host server's transports: joins a multicast group and passes on the datagrams meant for this member.
package jeus.transport.rmc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import jeus.transport.Transport;

public class ReliableMulticastTransportServer extends Transport {
    private final ReliableMulticastTransportConfig config;
    private ReliableTransportListener listener;
    private MulticastSocket socket;

    ReliableMulticastTransportServer(ReliableMulticastTransportConfig config) {
        this.config = config;
    }

    public void setTransportListener(ReliableTransportListener listener) {
        this.listener = listener;
    }

    /** Binds to the group address and port and joins the group on the configured interface. */
    @Override
    protected void open() throws IOException {
        InetSocketAddress group = new InetSocketAddress(config.address, config.port);
        MulticastSocket s = new MulticastSocket(group);
        s.joinGroup(group, config.networkInterface());
        socket = s;
        startDaemon("ReliableMulticastTransportServer-" + config.name, () -> receive(s));
    }

    /** Datagrams of this group addressed to all or to this member's name go to the listener. */
    private void receive(MulticastSocket s) {
        byte[] buf = new byte[config.bufferSize];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        while (!s.isClosed()) {
            try {
                p.setLength(buf.length);
                s.receive(p);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, p.getLength()));
                if (!config.group.equals(in.readUTF()))
                    continue;
                String target = in.readUTF();
                if (target.isEmpty() || target.equals(config.name))
                    listener.onMessage(in.readAllBytes());
            } catch (IOException e) {
                if (!s.isClosed())
                    listener.onException(this, e);
            }
        }
    }

    @Override
    protected void close() {
        socket.close();
    }
}
