/*
 * Checks failure handling with one member running in a separate JVM, which is killed forcibly so
 * it never goes through a planned shutdown.
 */
package jeus.gms;

import jeus.gms.shoal.JeusGMSImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FailureTest extends GmsTestSupport {

    @Test
    void killedMemberIsSuspectedThenFailedAndRecoveredOnTheLeader() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl c = start(config("g", "c", list));
        Recorder leader = new Recorder("comp", true), other = new Recorder("comp", true);
        a.registerListener(leader);
        c.registerListener(other);
        await("a and c", () -> a.getAllCurrentMembers().size() == 2 && c.getAllCurrentMembers().size() == 2);
        // b runs as a child process, so destroyForcibly ends it without stop; its OS PID must
        // equal the PID a reads from b's advertisement.
        Process b = startChild("g", "b", list);
        await("b joined", () -> leader.has("join:b") && c.isMemberAlive("b"));
        assertEquals(b.pid(), a.getPIDFromSystemAdvertisement("b"));

        b.destroyForcibly();
        await("b failed", () -> leader.has("failure:b") && leader.has("recovery:b") && other.has("failure:b"));
        // Suspicion must be recorded before the failure in a's event list.
        assertTrue(leader.events.indexOf("suspected:b") < leader.events.indexOf("failure:b"));
        assertFalse(a.getAllCurrentMembers().contains("b"));
        // Both a and c hear the failure, but only a's recorder gets the recovery call.
        assertFalse(other.has("recovery:b"));
        assertFalse(leader.has("shutdown:b"));
    }
}
