/*
 * Tests JeusNetworkManager on its own and through JeusGMSImpl. A handler attached to the transport
 * package's logger records every log message into `log`, so the tests can assert exact log lines.
 * manager() initializes a manager, registers a listener that records "sender:text" for type-9
 * messages, starts the manager and tracks it, and the @AfterEach method stops every tracked
 * manager. The tests cover delivery over a virtual member list with malformed entries, isolation
 * of a foreign group, concurrent connection checks, dropping a message of another version, and UDP
 * multicast discovery.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.gms.GMSConfig;
import jeus.gms.GmsTestSupport;
import jeus.gms.shoal.JeusGMSImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransportTest extends GmsTestSupport {
    /**
     * Both lists are concurrent because transport threads can append to them while the test thread
     * reads them.
     */
    private final List<JeusNetworkManager> managers = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Loggers of classes in this package pass their records up to this parent logger's handlers,
     * so one handler sees them all.
     */
    private final Logger transportLogger = Logger.getLogger(JeusNetworkManager.class.getPackageName());
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            // Only the raw message is stored, without formatting, so the assertions compare the
            // message text exactly.
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    {
        // The initializer runs for each test instance, and Level.ALL lets fine-grained records
        // reach the handler.
        transportLogger.setLevel(Level.ALL);
        transportLogger.addHandler(handler);
    }

    @AfterEach
    void stopManagers() throws Exception {
        // The logger is shared across tests, so the handler is detached first to keep later
        // records out of this test's list.
        transportLogger.removeHandler(handler);
        for (JeusNetworkManager manager : managers) {
            manager.stop();
        }
    }

    private JeusNetworkManager manager(String group, String token, GMSConfig config, List<String> received) throws Exception {
        JeusNetworkManager manager = new JeusNetworkManager();
        manager.initialize(group, token, config);
        manager.addMessageListener(new MessageListener() {
            public void receiveMessageEvent(MessageEvent event) {
                // For example, a text "direct" sent by instance b is recorded as "b:direct".
                received.add(event.getSourcePeerID().getInstanceName() + ":" + event.getMessage().getMessageElement("text"));
            }

            public int getType() {
                // Type 9 matches the type that text() gives every message it builds.
                return 9;
            }
        });
        manager.start();
        managers.add(manager);
        return manager;
    }

    private static MessageImpl text(String text) {
        MessageImpl message = new MessageImpl(9);
        message.addMessageElement("text", text);
        return message;
    }

    @Test
    void virtualListCarriesMessagesAndPingsOverTcp() throws Exception {
        // Two malformed entries are appended to the list; both must be logged as unparsable while
        // all managers still start.
        String list = virtualList("a", "b", "x") + ",127.0.0.1|y,127.0.0.1:z|z";
        List<String> atA = new CopyOnWriteArrayList<>(), atB = new CopyOnWriteArrayList<>();
        JeusNetworkManager a = manager("g", "a", config("g", "a", list), atA);
        JeusNetworkManager b = manager("g", "b", config("g", "b", list), atB);
        // This member is in group "h", although its token x is in the same list as a and b.
        GMSConfig foreign = config("h", "x", list);
        foreign.setIntProperty(JeusConfigConstants.CONNECTION_TIMEOUT.toString(), 500);
        JeusNetworkManager other = manager("h", "x", foreign, new CopyOnWriteArrayList<>());
        assertTrue(log.contains("[ShoalTransport-4] Failed to parse given virtual multicast address: 127.0.0.1|y"));
        assertTrue(log.contains("[ShoalTransport-4] Failed to parse given virtual multicast address: 127.0.0.1:z|z"));

        PeerID<?> peerA = a.getLocalPeerID();
        // Each round resends all three messages, and the loop allows at most 100 rounds with a 100
        // ms sleep each. atB also needs "b:all", so a broadcast must reach its own sender.
        for (int i = 0; !atA.contains("b:direct") || !atA.contains("b:all") || !atB.contains("b:all"); i++) {
            assertTrue(i < 100, "messages did not arrive");
            other.send(peerA, text("foreign"), true);
            b.send(peerA, text("direct"), true);
            b.broadcast(text("all"), true);
            Thread.sleep(100);
        }
        // The foreign group's message must never reach a, even though it is resent every round.
        assertFalse(atA.contains("x:foreign"));
        assertTrue(b.isConnected(peerA));
        assertFalse(other.isConnected(peerA));
        // Forty isConnected calls run on 8 threads at once, and every one must return true.
        ExecutorService pingers = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> pongs = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            pongs.add(pingers.submit(() -> b.isConnected(peerA)));
        }
        for (Future<Boolean> pong : pongs) {
            assertTrue(pong.get(), "a pong to concurrent pings was lost");
        }
        pingers.shutdown();

        a.stop();
        // Once a has stopped, b must report it as not connected.
        assertFalse(b.isConnected(peerA));
    }

    @Test
    void messageOfAnotherVersionIsDropped() throws Exception {
        JeusNetworkManager a = manager("g", "a", config("g", "a", virtualList("a")), new CopyOnWriteArrayList<>());
        // The connection listener is fed raw bytes directly, without a socket.
        JeusGMSConnectionListener listener = new JeusGMSConnectionListener(a);
        byte[] bytes = text("t").getPlainBytes();
        AtomicBoolean processed = new AtomicBoolean();
        // The log line expected next shows that this increment turns the received version from 1
        // into 2.
        bytes[7]++;
        listener.runDelegatedTask(() -> processed.set(true), false, bytes);
        assertTrue(log.contains("[ShoalTransport-13] Message version mismatches. Version of this instance is 1, version of received message is 2."));
        // A task that was wrongly run would set the flag within the sleep; absence cannot be
        // awaited.
        Thread.sleep(300);
        assertFalse(processed.get());
        // Restoring the byte brings back the current version, so the task must now run.
        bytes[7]--;
        listener.runDelegatedTask(() -> processed.set(true), false, bytes);
        await("current version processed", processed::get);
    }

    @Test
    void membersFindEachOtherByUdpMulticastAndSendDirectlyOverTcp() throws Exception {
        int group = freePort();
        JeusGMSImpl[] members = new JeusGMSImpl[2];
        Recorder[] recorders = new Recorder[2];
        for (int i = 0; i < 2; i++) {
            String token = "u" + i;
            GMSConfig config = config("udp", token, virtualList(token));
            // Removing the virtual list makes members find each other by UDP multicast, as the
            // logged "Using Virtual Multicast: false" confirms.
            config.remove(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString());
            config.setMulticastAddress("10.1.1.1");
            config.setMulticastPort(group);
            // The read timeout and the pool size must appear verbatim in the ShoalTransport-1 log
            // line.
            config.setReadTimeout(900);
            config.setPoolMaxSize(9);
            members[i] = new JeusGMSImpl(config);
            recorders[i] = new Recorder("comp", true);
            members[i].registerListener(recorders[i]);
            start(members[i]);
        }
        assertTrue(log.contains("[ShoalTransport-2] Given address 10.1.1.1 is not a multicast address, default address 230.30.1.1 would be used."));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("[ShoalTransport-1] ")
                && line.contains("Host: 127.0.0.1,") && line.contains("Read Timeout 900,")
                && line.contains("Using Virtual Multicast: false") && line.contains("Max Pool Size: 9,")));
        await("members see each other", () -> members[0].getAllCurrentMembers().size() == 2
                && members[1].getAllCurrentMembers().size() == 2);
        // u0 sends directly to u1, and u1 broadcasts; each message must reach the other member's
        // recorder.
        members[0].sendMessage("comp", "u1", "direct".getBytes());
        members[1].sendMessage("comp", "broadcast".getBytes());
        await("messages", () -> recorders[1].has("msg:u0:direct") && recorders[0].has("msg:u1:broadcast"));
    }
}
