/*
 * Adapter from the engine's CallBack to MessageListener: each instance wraps one listener and
 * checks each signal's type before passing anything on.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.MessageSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.gms.listener.MessageListener;

/**
 * Hands each message signal of the engine to the listener it wraps.
 */
class MessageCallBack implements CallBack {
    private final MessageListener listener;

    MessageCallBack(MessageListener listener) {
        this.listener = listener;
    }

    public void processNotification(Signal signal) {
        // Signals that are not message signals are ignored; the sender token and the raw payload
        // bytes go to the listener as received.
        if (signal instanceof MessageSignal) {
            listener.receiveMessage(signal.getMemberToken(), ((MessageSignal) signal).getMessage());
        }
    }
}
