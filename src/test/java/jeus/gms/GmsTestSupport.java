/*
 * Base class for the integration tests. It builds configs with a free loopback port per member and
 * short failure timeouts, starts members in this JVM or in child JVMs, and stops them all after
 * each test. await polls a condition every 50 ms for up to 30 s and fails the test on timeout.
 * Recorder implements every listener interface and appends one "kind:member" string per event;
 * tests check these with has, or by position in events.
 */
package jeus.gms;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.FailureRecoveryListener;
import jeus.gms.listener.FailureSuspectedNotification;
import jeus.gms.listener.FinegrainedMembershipListener;
import jeus.gms.listener.GroupLeadershipNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.JoinedAndReadyNotification;
import jeus.gms.listener.MessageListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.gms.shoal.JeusGMSImpl;
import org.junit.jupiter.api.AfterEach;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Members on 127.0.0.1 with small timeouts, stopped after each test, and a listener that records
 * what it hears as "kind:member" strings.
 */
public abstract class GmsTestSupport {
    /**
     * Each member started through start is stopped by stopAll; members that are created but never
     * passed to start are not tracked.
     */
    protected final List<JeusGMSImpl> members = new ArrayList<>();
    private final List<Process> children = new ArrayList<>();

    @AfterEach
    void stopAll() throws Exception {
        // Child JVMs are killed first, forcibly and without a planned shutdown, before the in-JVM
        // members stop.
        for (Process child : children) {
            child.destroyForcibly();
        }
        for (JeusGMSImpl member : members) {
            member.stop();
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** A virtual multicast list entry for each token, with a free port each. */
    public static String virtualList(String... tokens) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String token : tokens) {
            list.append(list.length() == 0 ? "" : ",").append("127.0.0.1:").append(freePort()).append('|').append(token);
        }
        return list.toString();
    }

    /**
     * Finds the entry whose text ends with "|token"; throws IllegalArgumentException when no entry
     * matches.
     */
    public static int portOf(String list, String token) {
        for (String entry : list.split(",")) {
            if (entry.endsWith("|" + token)) {
                return Integer.parseInt(entry.substring(entry.indexOf(':') + 1, entry.indexOf('|')));
            }
        }
        throw new IllegalArgumentException(token);
    }

    public static GMSConfig config(String group, String token, String list) {
        GMSConfig config = new GMSConfig();
        config.setGroupName(group);
        config.setMemberToken(token);
        config.setBindInterfaceAddress("127.0.0.1");
        config.setVirtualMulticastList(list);
        // Each member's TCP port comes from its own list entry, so the config and the list agree.
        config.setTCPPort(portOf(list, token));
        // Short failure-detection, verification and discovery settings are shared by every test
        // member; FailureTest relies on detection finishing within await's 30 s.
        config.setFailureDetectionTimeout(3000);
        config.setFailureDetectionRetries(2);
        config.setFailureVerificationTimeout(1000);
        config.setDiscoveryTimeout(1000);
        return config;
    }

    protected JeusGMSImpl start(GMSConfig config) throws Exception {
        return start(new JeusGMSImpl(config));
    }

    protected JeusGMSImpl start(JeusGMSImpl member) throws Exception {
        // The member is added before start, so one whose start throws is still stopped after the
        // test.
        members.add(member);
        member.start();
        return member;
    }

    /** Starts a member of the list in a JVM of its own, from the example start. */
    protected Process startChild(String group, String token, String list) throws IOException {
        // The child runs from target/classes under the basedir property, or under the working
        // directory when that property is unset; only main classes are on its class path.
        String classes = new File(System.getProperty("basedir", "."), "target/classes").getPath();
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classes, "jeus.gms.example.GroupMember", group, token, String.valueOf(portOf(list, token)), list);
        // stdout and stderr are merged into one log file per token, placed next to target/classes.
        builder.redirectErrorStream(true).redirectOutput(new File(classes, "../child-" + token + ".log"));
        // Tracked for stopAll; a test that needs a failure kills the child itself.
        Process child = builder.start();
        children.add(child);
        return child;
    }

    /**
     * The condition is checked before each sleep, so a condition that is already true returns at
     * once; fail throws, which ends the loop.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * One component name serves the membership, fine-grained, message and recovery roles.
     */
    public static class Recorder implements FinegrainedMembershipListener, MessageListener, FailureRecoveryListener {
        /**
         * A CopyOnWriteArrayList, because listener callbacks append to it while the test thread
         * polls it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        private final String component;
        private final boolean ignoreLoopback;

        public Recorder(String component, boolean ignoreLoopback) {
            this.component = component;
            this.ignoreLoopback = ignoreLoopback;
        }

        public boolean has(String event) {
            return events.contains(event);
        }

        public String getComponentName() {
            return component;
        }

        public boolean ignoreLoopback() {
            return ignoreLoopback;
        }

        public void processJoin(JoinNotification n) {
            events.add("join:" + n.getMemberToken());
        }

        public void processFailure(FailureNotification n) {
            events.add("failure:" + n.getMemberToken());
        }

        public void processPlannedShutdown(PlannedShutdownNotification n) {
            events.add("shutdown:" + n.getMemberToken());
        }

        public void processGroupLeadership(GroupLeadershipNotification n) {
            events.add("leader:" + n.getMemberToken());
        }

        public void processFailureSuspected(FailureSuspectedNotification n) {
            events.add("suspected:" + n.getMemberToken());
        }

        public void processJoinedAndReady(JoinedAndReadyNotification n) {
            events.add("ready:" + n.getMemberToken());
        }

        public void receiveMessage(String memberToken, byte[] message) {
            // The payload is decoded with the platform charset; the tests send ASCII text, giving
            // for example "msg:a:all".
            events.add("msg:" + memberToken + ":" + new String(message));
        }

        public void processFailureRecovery(String failedMemberToken) {
            events.add("recovery:" + failedMemberToken);
        }
    }
}
