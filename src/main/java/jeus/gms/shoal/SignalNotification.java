package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.Signal;

/**
 * Base of the notification wrappers: each hands the listener the member token of the engine's
 * signal it wraps.
 */
abstract class SignalNotification {
    private final Signal signal;

    SignalNotification(Signal signal) {
        this.signal = signal;
    }

    public String getMemberToken() {
        return signal.getMemberToken();
    }
}
