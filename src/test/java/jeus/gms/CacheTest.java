/*
 * Integration tests for the shared cache and the fence API, run with real members talking over
 * loopback TCP. The tests pass "comp" first and a member token second, so entries are kept apart
 * by token and key. They check propagation, removal by a non-writer, state handed to a late
 * joiner, and a byte-array value. The fence test covers raise and lower directly, the FenceLock
 * wrapper, and FenceLock's result when raiseFence throws.
 */
package jeus.gms;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.gms.shoal.JeusGMSImpl;
import jeus.gms.util.FenceLock;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CacheTest extends GmsTestSupport {

    @Test
    void cacheEntriesAreSharedAndReachALateJoiner() throws Exception {
        String list = virtualList("a", "b", "c");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl b = start(config("g", "b", list));
        await("a sees b", () -> a.getAllCurrentMembers().contains("b") && b.getAllCurrentMembers().contains("a"));
        // a and b both write k1, but under different tokens, so the two entries stay apart: later
        // reads give "v1" for a and "other" for b.
        a.addToCache("comp", "a", "k1", "v1");
        a.addToCache("comp", "a", "k2", "v2");
        b.addToCache("comp", "b", "k1", "other");
        await("b has k1 and k2", () -> "v1".equals(get(b, "a", "k1")) && "v2".equals(get(b, "a", "k2")));
        // getAllFromCache returns only the entries under token a; b's k1 under token b is not
        // included.
        assertEquals(Map.of("k1", "v1", "k2", "v2"), b.getAllFromCache("comp", "a"));

        // The removal is issued on b, not on the writer a, and must still reach a.
        b.removeFromCache("comp", "a", "k2");
        await("k2 removed at a", () -> get(a, "a", "k2") == null);

        // c starts after all the writes, so its values must come from the existing members, and
        // the removed k2 must still be absent.
        JeusGMSImpl c = start(config("g", "c", list));
        await("c sees a", () -> c.getAllCurrentMembers().contains("a"));
        assertEquals("v1", get(c, "a", "k1"));
        assertEquals("other", get(c, "b", "k1"));
        assertNull(get(c, "a", "k2"));

        // FINER logging is on only while the byte-array value is added, so logging of a non-string
        // value runs; setLevel(null) restores the inherited level.
        Logger gmsLogger = Logger.getLogger(JeusGMSImpl.class.getName());
        gmsLogger.setLevel(Level.FINER);
        try {
            c.addToCache("comp", "c", "bytes", new byte[]{1, 2});
        } finally {
            gmsLogger.setLevel(null);
        }
        await("a has the bytes", () -> get(a, "c", "bytes") != null);
        // assertArrayEquals compares contents, because equals on byte[] compares identity.
        assertArrayEquals(new byte[]{1, 2}, (byte[]) get(a, "c", "bytes"));
    }

    @Test
    void fencesAreSeenByAllAndRefuseASecondRaise() throws Exception {
        String list = virtualList("a", "b");
        JeusGMSImpl a = start(config("g", "a", list));
        JeusGMSImpl b = start(config("g", "b", list));
        await("b sees a", () -> b.getAllCurrentMembers().contains("a"));
        // The raiser sees its own fence at once; b sees it only after propagation, hence the
        // await.
        a.raiseFence("comp", "x");
        assertTrue(a.isFenced("comp", "x"));
        await("b sees fence", () -> b.isFenced("comp", "x"));
        // A second raise of the same component and key from another member is refused with an
        // exception.
        assertThrows(JEUSGMSException.class, () -> b.raiseFence("comp", "x"));
        a.lowerFence("comp", "x");
        await("fence lowered at b", () -> !b.isFenced("comp", "x"));

        FenceLock lockA = new FenceLock(a, "comp", "y");
        FenceLock lockB = new FenceLock(b, "comp", "y");
        lockA.lock();
        await("b sees lock", () -> b.isFenced("comp", "y"));
        // tryLock without a timeout returns false at once while a's lock holds the fence.
        assertFalse(lockB.tryLock());
        long begin = System.nanoTime();
        assertFalse(lockB.tryLock(500, TimeUnit.MILLISECONDS));
        // The timed tryLock must wait out the full 500 ms before it gives up.
        assertTrue(System.nanoTime() - begin >= TimeUnit.MILLISECONDS.toNanos(500));
        lockA.unlock();
        // Once a unlocks, b's timed attempt succeeds within 5 s, and a then sees b's fence.
        assertTrue(lockB.tryLock(5, TimeUnit.SECONDS));
        await("a sees b's lock", () -> a.isFenced("comp", "y"));
        lockB.unlock();

        // A member in its own group f whose raiseFence always throws.
        JeusGMSImpl failing = start(new JeusGMSImpl(config("f", "r", virtualList("r"))) {
            @Override
            public void raiseFence(String componentName, String memberToken) throws JEUSGMSException {
                throw new JEUSGMSException("group communication failed");
            }
        });
        FenceLock refused = new FenceLock(failing, "comp", "z");
        // FenceLock must return false rather than hang or pass on the exception; the 10 s
        // preemptive limit catches a retry loop that never ends.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertFalse(refused.tryLock());
            assertFalse(refused.tryLock(1500, TimeUnit.MILLISECONDS));
        });
    }

    /**
     * Wraps the checked exception so the call can be used inside BooleanSupplier lambdas.
     */
    private static Object get(JeusGMSImpl member, String token, String key) {
        try {
            return member.getFromCache("comp", token, key);
        } catch (JEUSGMSException e) {
            throw new AssertionError(e);
        }
    }
}
