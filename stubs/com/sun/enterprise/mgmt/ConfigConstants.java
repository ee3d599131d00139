// Stand-in for the group-communication engine: names of the configuration properties it reads.
package com.sun.enterprise.mgmt;

public enum ConfigConstants {
    MULTICASTADDRESS, MULTICASTPORT, MULTICAST_PACKET_SIZE, BIND_INTERFACE_ADDRESS, LOOPBACK,
    FAILURE_DETECTION_TIMEOUT, FAILURE_DETECTION_RETRIES, FAILURE_VERIFICATION_TIMEOUT, DISCOVERY_TIMEOUT
}
