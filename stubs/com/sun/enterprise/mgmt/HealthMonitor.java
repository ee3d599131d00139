// Stand-in for the group-communication engine: receives health messages and takes failures reported by the network manager.
package com.sun.enterprise.mgmt;

import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageListener;

import java.util.function.Consumer;

public class HealthMonitor implements MessageListener {
    private final Consumer<Message> receiver;
    private final Consumer<String> failures;

    public HealthMonitor(Consumer<Message> receiver, Consumer<String> failures) {
        this.receiver = receiver;
        this.failures = failures;
    }

    public void receiveMessageEvent(MessageEvent event) {
        receiver.accept(event.getMessage());
    }

    public int getType() {
        return 2;
    }

    public InDoubtPeerDetector getInDoubtPeerDetector() {
        return new InDoubtPeerDetector();
    }

    public class InDoubtPeerDetector {
        public FailureVerifier getFverifier() {
            return new FailureVerifier();
        }
    }

    public class FailureVerifier {
        /** The member of this token is suspected and then verified. */
        public void assignFailure(String token) {
            failures.accept(token);
        }
    }
}
