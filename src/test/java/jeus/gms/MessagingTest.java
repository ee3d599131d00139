/*
 * Messaging tests. The first covers broadcast, single-target and set-target sends with loopback
 * turned off on the sender a. The second covers ordered, non-overlapping delivery to an
 * OrderedMessageListener.
 */
package jeus.gms;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.gms.listener.OrderedMessageListener;
import jeus.gms.shoal.JeusGMSImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessagingTest extends GmsTestSupport {

    @Test
    void messagesReachAllOneOrASetOfMembers() throws Exception {
        String list = virtualList("a", "b", "c");
        GMSConfig noLoopback = config("g", "a", list);
        // a disallows loopback, so a's broadcast skips a itself, while b's broadcast still reaches
        // b.
        noLoopback.setLoopbackAllowed(false);
        JeusGMSImpl a = start(noLoopback);
        JeusGMSImpl b = start(config("g", "b", list));
        JeusGMSImpl c = start(config("g", "c", list));
        Recorder ra = new Recorder("comp", false), rb = new Recorder("comp", false), rc = new Recorder("comp", false);
        a.registerListener(ra);
        b.registerListener(rb);
        c.registerListener(rc);
        await("full view", () -> a.getAllCurrentMembers().size() == 3 && c.getAllCurrentMembers().size() == 3);

        a.sendMessage("comp", "all".getBytes());
        a.sendMessage("comp", "c", "one".getBytes());
        // The target set includes the sender, and the later check expects a to receive it even
        // with loopback off.
        a.sendMessage("comp", Set.of("a", "b"), "set".getBytes());
        b.sendMessage("comp", "back".getBytes());
        await("messages", () -> rb.has("msg:a:all") && rc.has("msg:a:all") && rc.has("msg:a:one")
                && rb.has("msg:a:set") && ra.has("msg:a:set") && ra.has("msg:b:back") && rb.has("msg:b:back"));
        // A short pause lets any stray deliveries arrive before the negative checks run.
        Thread.sleep(300);
        assertFalse(ra.has("msg:a:all"));
        assertFalse(rb.has("msg:a:one"));
        assertFalse(rc.has("msg:a:set"));

        // Sending to a token that is not in the group throws rather than dropping the message.
        assertThrows(JEUSGMSException.class, () -> a.sendMessage("comp", "nobody", "lost".getBytes()));
    }

    @Test
    void orderedListenerGetsMessagesOneAtATimeInOrder() throws Exception {
        String list = virtualList("a", "b");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl b = start(config("g", "b", list));
        List<String> received = new CopyOnWriteArrayList<>();
        AtomicBoolean overlapped = new AtomicBoolean();
        b.registerListener(new OrderedMessageListener() {
            // busy is true for the span of each call, so seeing it already true on entry means two
            // calls overlapped.
            private volatile boolean busy;

            public String getComponentName() {
                return "ordered";
            }

            public void receiveMessage(String memberToken, byte[] message) {
                // Records only the first overlap; later calls cannot set it back to false.
                overlapped.compareAndSet(false, busy);
                busy = true;
                received.add(new String(message));
                // The yield widens the window in which a concurrent call would find busy set.
                Thread.yield();
                busy = false;
            }
        });
        await("a sees b", () -> a.getAllCurrentMembers().contains("b"));
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            sent.add("m" + i);
            a.sendMessage("ordered", "b", ("m" + i).getBytes());
        }
        await("all messages", () -> received.size() == 50);
        // From one sender to one target, arrival order must match send order, m0 to m49.
        assertEquals(sent, received);
        assertFalse(overlapped.get());
    }
}
