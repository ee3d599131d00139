package jeus.gms.example;

import jeus.gms.GMSConfig;
import jeus.gms.shoal.JeusGMSImpl;

/**
 * Starts one member on 127.0.0.1 and stops it when standard input ends. The log shows what
 * happens, the view dumps among it.
 * Arguments: group-name member-token tcp-port [virtual-multicast-list]
 * e.g. g1 m1 7701 "127.0.0.1:7701|m1,127.0.0.1:7702|m2"
 */
public class GroupMember {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: GroupMember group-name member-token tcp-port [virtual-multicast-list]");
            System.exit(2);
        }
        GMSConfig config = new GMSConfig();
        config.setGroupName(args[0]);
        config.setMemberToken(args[1]);
        config.setTCPPort(Integer.parseInt(args[2]));
        config.setBindInterfaceAddress("127.0.0.1");
        if (args.length > 3) {
            config.setVirtualMulticastList(args[3]);
        }
        JeusGMSImpl gms = new JeusGMSImpl(config);
        gms.start();
        while (System.in.read() != -1) {
        }
        gms.stop();
        System.exit(0);
    }
}
