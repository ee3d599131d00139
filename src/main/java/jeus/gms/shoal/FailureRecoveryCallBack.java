package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.gms.listener.FailureRecoveryListener;

/**
 * Hands each failure recovery signal of the engine, which names the failed member, to the
 * listener it wraps.
 */
class FailureRecoveryCallBack implements CallBack {
    private final FailureRecoveryListener listener;

    FailureRecoveryCallBack(FailureRecoveryListener listener) {
        this.listener = listener;
    }

    public void processNotification(Signal signal) {
        if (signal instanceof FailureRecoverySignal) {
            listener.processFailureRecovery(signal.getMemberToken());
        }
    }
}
