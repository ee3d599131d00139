/*
 * Membership tests with several members in one JVM. They cover a planned leave, full views, leader
 * choice by priority and then start order, member details read from advertisements, and which
 * events listeners hear with and without loopback.
 */
package jeus.gms;

import java.util.Set;

import jeus.gms.shoal.JeusGMSImpl;
import jeus.util.HostInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MembershipTest extends GmsTestSupport {

    @Test
    void memberStartsAndLeavesByPlannedShutdown() throws Exception {
        String list = virtualList("a", "b");
        JeusGMSImpl a = start(config("g", "a", list));
        Recorder recorder = new Recorder("c", true);
        a.registerListener(recorder);
        JeusGMSImpl b = start(config("g", "b", list));
        await("a sees b", () -> a.getAllCurrentMembers().contains("b"));
        // stop is a planned leave, so a hears a shutdown and no failure, and a's view shrinks to
        // itself.
        b.stop();
        await("planned shutdown of b", () -> recorder.has("shutdown:b"));
        assertEquals(Set.of("a"), a.getAllCurrentMembers());
        assertFalse(recorder.has("failure:b"));
    }

    @Test
    void viewListsEveryLiveMember() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl b = start(config("g", "b", list));
        JeusGMSImpl c = start(config("g", "c", list));
        for (JeusGMSImpl member : new JeusGMSImpl[]{a, b, c}) {
            await("full view", () -> member.getAllCurrentMembers().size() == 3);
            // Every member must list all three, itself included, in its core view as well as its
            // full view.
            assertEquals(Set.of("a", "b", "c"), member.getCurrentCoreMembers());
        }
        assertTrue(a.isMemberAlive("c"));
        // An unknown token counts as not alive rather than raising an error.
        assertFalse(a.isMemberAlive("nobody"));
    }

    @Test
    void leaderIsHighestPriorityThenEarliestStarted() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(config("g", "a", list));
        GMSConfig preferred = config("g", "b", list);
        // Only b gets priority 5, so b leads even though a started first.
        preferred.setNodePriority(5);
        JeusGMSImpl b = start(preferred);
        JeusGMSImpl c = start(config("g", "c", list));
        await("all see all", () -> a.getAllCurrentMembers().size() == 3 && c.getAllCurrentMembers().size() == 3);
        assertEquals("b", a.getGroupLeader());
        assertEquals("b", c.getGroupLeader());
        assertTrue(b.isGroupLeader());
        assertFalse(a.isGroupLeader());
        b.stop();
        // When b leaves, leadership passes to a, the earliest started of the remaining members.
        await("leader after b left", () -> "a".equals(c.getGroupLeader()) && a.isGroupLeader());
    }

    @Test
    void memberDetailsComeFromItsAdvertisement() throws Exception {
        String list = virtualList("a", "b");
        JeusGMSImpl a = start(config("g", "a", list));
        start(config("g", "b", list));
        await("a sees b", () -> a.getAllCurrentMembers().contains("b"));
        HostInfo host = a.getHostInfo("b");
        // Host and port come from b's advertisement: the bind address, and b's TCP port taken from
        // the list.
        assertEquals("127.0.0.1", host.getHost());
        assertEquals(portOf(list, "b"), host.getPort());
        // b runs in this JVM, so its advertised PID is this process's PID.
        assertEquals(ProcessHandle.current().pid(), a.getPIDFromSystemAdvertisement("b"));
        assertEquals("b", a.getSystemAdvertisementForMember("b").getName());
        // An unknown member gives -1 rather than throwing.
        assertEquals(-1, a.getPIDFromSystemAdvertisement("nobody"));
    }

    @Test
    void listenersHearJoinsReadinessLeadersAndLeaves() throws Exception {
        String list = virtualList("a", "b", "c");
        Recorder all = new Recorder("c", false);
        Recorder others = new Recorder("c", true);
        // The listeners are registered before start, so they hear a's own join, readiness and
        // leadership.
        JeusGMSImpl a = new JeusGMSImpl(config("g", "a", list));
        a.registerListener(all);
        a.registerListener(others);
        start(a);
        JeusGMSImpl b = start(config("g", "b", list));
        await("join of b", () -> all.has("ready:b") && others.has("ready:b"));
        assertTrue(all.events.containsAll(Set.of("join:a", "ready:a", "leader:a", "join:b")));
        // With loopback ignored, no event about a itself reaches others.
        assertFalse(others.events.stream().anyMatch(e -> e.endsWith(":a")));
        // Exactly one leadership event arrives: b's join at equal priority does not change the
        // leader.
        assertEquals(1, all.events.stream().filter(e -> e.startsWith("leader:")).count());

        // After deregistration, others must hear neither b's leave nor c's join.
        a.deregisterListener(others);
        b.stop();
        await("shutdown of b", () -> all.has("shutdown:b"));
        start(config("g", "c", list));
        await("join of c", () -> all.has("join:c"));
        assertFalse(others.has("shutdown:b"));
        assertFalse(others.has("join:c"));
    }
}
