// Stand-in for the group-communication engine: local address look-ups.
package com.sun.enterprise.mgmt.transport;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtility {
    public static boolean getPreferIpv6Addresses() {
        return Boolean.getBoolean("java.net.preferIPv6Addresses");
    }

    /** The first address of the preferred family on an interface that is up and not loopback, or null. */
    public static InetAddress getFirstInetAddress() throws SocketException {
        boolean ipv6 = getPreferIpv6Addresses();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isUp() && !ni.isLoopback()) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet6Address == ipv6) {
                        return address;
                    }
                }
            }
        }
        return null;
    }
}
