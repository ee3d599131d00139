/*
 * Checks that the handles returned by getSubGMS scope membership, leadership, listener events and
 * messages to one sub-group of group "g". In the first test, a and b are built with sub-group
 * "sg1" and c with none; it checks sg1's member order and leader, that a message sent on sg1
 * reaches only sg1 listeners, and that leadership passes to b when a stops. The second test covers
 * joining extra sub-groups, joins replayed to listeners added later, moves made by changeSubGroup,
 * and leaving a sub-group.
 */
package jeus.gms;

import java.util.List;

import jeus.gms.shoal.JeusGMSImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SubGroupTest extends GmsTestSupport {

    @Test
    void subGMSScopesMembersLeaderListenersAndMessages() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(new JeusGMSImpl("g", "a", "sg1", config("g", "a", list)));
        Recorder ra = new Recorder("comp", false), rb = new Recorder("comp", false), rc = new Recorder("comp", false);
        a.getSubGMS("sg1").registerListener(ra);
        JeusGMSImpl b = start(new JeusGMSImpl("g", "b", "sg1", config("g", "b", list)));
        b.getSubGMS("sg1").registerListener(rb);
        // c is started without a sub-group, so the sg1 handle it gets below only observes a and b,
        // and it reports c itself as not alive in sg1.
        JeusGMSImpl c = start(config("g", "c", list));
        c.registerListener(rc);
        JeusGMS sub = c.getSubGMS("sg1");
        await("sg1 seen", () -> sub.getAllCurrentMembers().size() == 2
                && b.getSubGMS("sg1").getAllCurrentMembers().size() == 2);
        // List.copyOf keeps the view's iteration order, so this also checks that a comes before b.
        assertEquals(List.of("a", "b"), List.copyOf(sub.getAllCurrentMembers()));
        assertEquals("a", sub.getGroupLeader());
        assertTrue(a.getSubGMS("sg1").isGroupLeader());
        assertFalse(b.getSubGMS("sg1").isGroupLeader());
        assertFalse(sub.isMemberAlive("c"));

        b.getSubGMS("sg1").sendMessage("comp", "scoped".getBytes());
        await("scoped message", () -> ra.has("msg:b:scoped"));
        await("join of b in sg1", () -> ra.has("join:b") && rb.has("leader:a"));
        // Absence cannot be awaited, so the sleep gives a misrouted message or join time to arrive
        // before the negative checks.
        Thread.sleep(300);
        assertFalse(rc.has("msg:b:scoped"));
        assertFalse(ra.has("join:c"));

        a.stop();
        await("new sg1 leader", () -> rb.has("leader:b") && rb.has("shutdown:a"));
        assertTrue(b.getSubGMS("sg1").isGroupLeader());
    }

    @Test
    void extraSubGroupsReplayJoinsAndChangesMoveMembers() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl b = start(new JeusGMSImpl("g", "b", "sg1", config("g", "b", list)));
        JeusGMSImpl c = new JeusGMSImpl(config("g", "c", list));
        Recorder atC = new Recorder("comp", false);
        c.registerListener(atC);
        start(c);
        await("a sees all", () -> a.getAllCurrentMembers().size() == 3);
        Recorder rc = new Recorder("comp", false);
        // Registering a listener on c's "extra" handle is what puts c into that sub-group, as the
        // next wait on a's view shows.
        c.getSubGMS("extra").registerListener(rc);
        await("c in extra", () -> a.getSubGMS("extra").getAllCurrentMembers().contains("c"));

        Recorder extra = new Recorder("comp", false), sg1 = new Recorder("comp", false), sg2 = new Recorder("comp", false);
        a.getSubGMS("extra").registerListener(extra);
        // This listener is added on a after c had joined extra, so c's join and leadership must be
        // replayed to it.
        await("replayed join", () -> extra.has("join:c") && extra.has("leader:c"));
        await("c hears a in extra", () -> rc.has("join:a") && rc.has("leader:a"));

        a.getSubGMS("sg1").registerListener(sg1);
        a.getSubGMS("sg2").registerListener(sg2);
        // a belongs to sg1 and, after the listener just registered, to sg2 as well, so b's move
        // shows as a shutdown in sg1 and a join in sg2.
        b.changeSubGroup("sg2");
        await("b moved", () -> sg1.has("shutdown:b") && sg2.has("join:b")
                && c.getSubGMS("sg2").getAllCurrentMembers().size() == 2);
        assertEquals(List.of("a", "b"), List.copyOf(c.getSubGMS("sg2").getAllCurrentMembers()));

        // Changing c's main sub-group leaves its membership in extra untouched, so no shutdown of
        // c appears there.
        c.changeSubGroup("sg3");
        await("c moved", () -> a.getSubGMS("sg3").getAllCurrentMembers().contains("c"));
        assertTrue(a.getSubGMS("extra").getAllCurrentMembers().contains("c"));
        assertFalse(extra.has("shutdown:c"));

        Recorder second = new Recorder("other", false);
        c.getSubGMS("extra").registerListener(second);
        // Removing a second listener must not make c leave extra while rc is still registered on
        // it.
        c.getSubGMS("extra").deregisterListener(second);
        assertTrue(c.getSubGMS("extra").getAllCurrentMembers().contains("c"), "c left extra with rc still registered");
        // rc is the last listener on extra, so c now leaves it, and b's view of extra shrinks to
        // a.
        c.getSubGMS("extra").deregisterListener(rc);
        await("c left extra", () -> extra.has("shutdown:c")
                && b.getSubGMS("extra").getAllCurrentMembers().size() == 1);
        assertEquals(List.of("a"), List.copyOf(b.getSubGMS("extra").getAllCurrentMembers()));

        await("c's discovery announced all", () -> atC.has("ready:a") && atC.has("ready:b") && atC.has("ready:c"));
        Recorder sg3 = new Recorder("comp", false);
        c.getSubGMS("sg3").registerListener(sg3);
        b.changeSubGroup("sg3");
        await("b, started before c, leads sg3", () -> sg3.has("leader:b"));
    }
}
