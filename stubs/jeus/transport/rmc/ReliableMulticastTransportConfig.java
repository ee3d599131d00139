// Stand-in for the host server's transports: settings of the UDP multicast transport of one member of a group.
package jeus.transport.rmc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class ReliableMulticastTransportConfig {
    String group;
    String name;
    String address;
    int port;
    int bufferSize;
    int timeToLive;
    String interfaceAddress;

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String multicastAddress) {
        this.address = multicastAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    /** null leaves the choice of interface to the system. */
    public void setInterfaceAddress(String interfaceAddress) {
        this.interfaceAddress = interfaceAddress;
    }

    NetworkInterface networkInterface() throws IOException {
        return interfaceAddress == null ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(interfaceAddress));
    }
}
