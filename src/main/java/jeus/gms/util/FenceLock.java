/*
 * Exposes a JeusGMS fence for one component and member token as a java.util.concurrent Lock.
 * Acquiring raises the fence, polling once a second while the fence is already raised or while
 * raiseFence throws. unlock lowers the fence and ignores any error. With a null member token,
 * every acquire succeeds at once and unlock does nothing. Each acquire method goes through the
 * timed tryLock.
 */
package jeus.gms.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;

public class FenceLock implements Lock {
    private static final long FENCE_LOWERED_WAIT_TIME = 1000L;

    private final JeusGMS jeusGms;
    private final String component;
    private final String memberToken;

    public FenceLock(JeusGMS jeusGms, String component, String memberToken) {
        this.jeusGms = jeusGms;
        this.component = component;
        this.memberToken = memberToken;
    }

    /**
     * Waits until the fence is raised, ignoring interrupts: each InterruptedException is caught,
     * the interrupt flag cleared and waiting resumed, so the caller's interrupt status is lost.
     */
    @Override
    public void lock() {
        for (; ; ) {
            try {
                while (!tryLock(Long.MAX_VALUE, TimeUnit.MILLISECONDS)) {
                }
                return;
            } catch (InterruptedException e) {
                Thread.interrupted();
            }
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        // Long.MAX_VALUE milliseconds converts to a saturated nanosecond budget, so this returns
        // only once the fence is raised, or throws on interrupt.
        tryLock(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    /**
     * A single attempt with zero timeout; an interrupt yields false and clears the flag.
     */
    @Override
    public boolean tryLock() {
        try {
            return tryLock(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.interrupted();
            return false;
        }
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        // With no member token there is no fence to guard, so acquiring succeeds.
        if (memberToken == null)
            return true;

        long nanosTimeout = unit.toNanos(time);
        long lastTime = System.nanoTime();
        boolean refused = false;
        // Each pass first honors interrupts, then either waits out a raised fence or tries to
        // raise it. E.g. time 2500 ms on a raised fence leaves about 1500, then 500, then below
        // zero after three sleeps, so false comes after about 3 seconds.
        for (; ; ) {
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            if (refused || jeusGms.isFenced(component, memberToken)) {
                // A refused raise is waited out like a raised fence. The timeout is checked only
                // here, so time 0 fails at once on a raised fence or a refused raise. Polling every
                // 1000 ms can overrun the timeout by up to a second.
                refused = false;
                if (nanosTimeout <= 0L) {
                    return false;
                }
                Thread.sleep(FENCE_LOWERED_WAIT_TIME);
                long now = System.nanoTime();
                nanosTimeout -= (now - lastTime);
                lastTime = now;
            } else {
                try {
                    jeusGms.raiseFence(component, memberToken);
                    return true;
                } catch (JEUSGMSException e) {
                    refused = true;
                }
            }
        }
    }

    @Override
    public void unlock() {
        if (memberToken != null) {
            try {
                jeusGms.lowerFence(component, memberToken);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
