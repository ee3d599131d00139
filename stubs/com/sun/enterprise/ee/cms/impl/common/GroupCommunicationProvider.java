// Stand-in for the group-communication engine: one member's membership and messaging protocol over its network manager.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.impl.base.CustomTagNames;
import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisementImpl;
import com.sun.enterprise.ee.cms.impl.base.Utility;
import com.sun.enterprise.mgmt.ClusterManager;
import com.sun.enterprise.mgmt.ClusterViewManager;
import com.sun.enterprise.mgmt.HealthMessage;
import com.sun.enterprise.mgmt.HealthMonitor;
import com.sun.enterprise.mgmt.transport.AbstractNetworkManager;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

/**
 * Type 2: HealthMessage (join announcement and heartbeats, planned leave, answers with the cache contents).
 * Type 7: component messages and cache operations. Answers and type 7 carry SEQ, a number per target member,
 * so that each target applies them in the sender's order whatever order the transport hands them in.
 */
public class GroupCommunicationProvider implements MessageListener {
    static final int MESSAGE = 0, ADD = 1, REMOVE = 2, RAISE = 3, LOWER = 4, SYNC = 5;
    /** How long a failure reported by the network manager waits, so that a planned leave on its way is seen first. */
    private static final long DROP_GRACE = 500;
    private static final String START = CustomTagNames.START_TIME.toString();
    private static final AtomicLong lastStart = new AtomicLong();

    private final GMSContext ctx;
    private final String token;
    private final ClusterManager clusterManager;
    private final ClusterViewManager view;
    private final AbstractNetworkManager<?> networkManager;
    private SystemAdvertisement localAdv;
    private long version;
    private boolean joined;
    private boolean discovered;
    /** START_TIME of members that left by a planned leave: their late heartbeats are no join. */
    private final Map<String, String> gone = new HashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final Set<String> suspects = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicLong> sent = new ConcurrentHashMap<>();
    private final Map<String, Inbox> inboxes = new ConcurrentHashMap<>();

    private static final class Inbox {
        long next = 1;
        boolean waiting;
        final TreeMap<Long, Runnable> held = new TreeMap<>();
    }

    GroupCommunicationProvider(GMSContext ctx, Map<?, ?> properties, Map<String, String> customTags) throws Exception {
        this.ctx = ctx;
        token = ctx.memberToken;
        clusterManager = new ClusterManager(ctx.groupName, token, properties);
        view = clusterManager.getClusterViewManager();
        networkManager = clusterManager.getNetworkManager();
        Map<String, String> tags = new HashMap<>(customTags);
        // unique in this JVM, so that members started in one millisecond still have a start order
        tags.put(START, String.valueOf(lastStart.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()))));
        String pid = Utility.getStringProperty(CustomTagNames.PROCESS_ID.toString(), null, properties);
        if (pid != null) {
            tags.put(CustomTagNames.PROCESS_ID.toString(), pid);
        }
        SystemAdvertisementImpl adv = new SystemAdvertisementImpl();
        adv.setName(token);
        adv.setID(networkManager.getLocalPeerID());
        adv.setCustomTags(tags);
        adv.setSubGroup(customTags.get(CustomTagNames.SUB_GROUP.toString()));
        localAdv = adv;
    }

    public ClusterManager getClusterManager() {
        return clusterManager;
    }

    public synchronized SystemAdvertisement getSystemAdvertisementForMember(String memberToken) {
        return token.equals(memberToken) ? localAdv : view.get(memberToken);
    }

    /** Replaces the own advertisement and tells the others; every member raises the update signal. */
    public void updateLocalSystemAdvertisement(SystemAdvertisement adv) throws GMSException {
        boolean tell;
        synchronized (this) {
            SystemAdvertisement old = localAdv;
            localAdv = adv;
            version++;
            tell = joined;
            if (joined) {
                view.put(adv, version);
            }
            ctx.raise(new UpdateSystemAdvertisementNotificationSignalImpl(token, ctx.groupName, adv, old));
        }
        if (tell) {
            clusterManager.transmit(null, health(HealthMessage.ALIVE), true);
        }
    }

    void join() throws GMSException {
        try {
            networkManager.start();
        } catch (IOException e) {
            throw new GMSException("cannot start the network manager of " + token, e);
        }
        networkManager.addMessageListener(new HealthMonitor(this::receiveHealth, this::assignFailure));
        networkManager.addMessageListener(this);
        synchronized (this) {
            view.put(localAdv, version);
            joined = true;
        }
        ctx.scheduler.scheduleAtFixedRate(GMSContext.guard(this::beat), 0, ctx.failureDetectionTimeout, TimeUnit.MILLISECONDS);
        // the first announcement may go out before the transport has reached the others: repeat it while discovering
        for (int i = 1; i < 4; i++) {
            ctx.later(this::beat, ctx.discoveryTimeout * i / 4);
        }
        ctx.later(this::discoveryDone, ctx.discoveryTimeout);
    }

    void leave() {
        boolean tell;
        synchronized (this) {
            tell = joined;
            joined = false;
        }
        try {
            if (tell) {
                clusterManager.transmit(null, health(HealthMessage.STOPPING), true);
            }
        } catch (GMSException e) {
            GMSContext.LOG.log(Level.FINE, "planned leave not sent", e);
        }
        try {
            networkManager.stop();
        } catch (IOException e) {
            GMSContext.LOG.log(Level.WARNING, "cannot stop the network manager of " + token, e);
        }
    }

    /** Raises join and joined-and-ready for every member found, this one included. */
    private synchronized void discoveryDone() {
        discovered = true;
        List<SystemAdvertisement> found = view.getLocalView().getView();
        if (found.size() == 1) {
            ctx.dsc.firstSyncDone = true;
        }
        found.forEach(this::announce);
    }

    private void announce(SystemAdvertisement adv) {
        ctx.raise(new JoinNotificationSignalImpl(adv.getName(), ctx.groupName, GMSConstants.startupType.INSTANCE_STARTUP, null, adv));
        // Joined-and-ready is raised together with the join signal here, for every member found,
        // without any member reporting that it is ready; in the library this signal follows that
        // member's own call to report its joined-and-ready state.
        ctx.raise(new JoinedAndReadyNotificationSignalImpl(adv.getName(), ctx.groupName, adv));
    }

    private synchronized MessageImpl health(int state) {
        MessageImpl message = new MessageImpl(2);
        message.addMessageElement("HM", new HealthMessage(new HealthMessage.Entry(localAdv, state, version)));
        return message;
    }

    /** Heartbeat, then suspicion of members not heard for the detection timeout times its retries. */
    private void beat() {
        try {
            clusterManager.transmit(null, health(HealthMessage.ALIVE), false);
        } catch (GMSException e) {
            GMSContext.LOG.log(Level.FINE, "heartbeat not sent", e);
        }
        long limit = System.currentTimeMillis() - ctx.failureDetectionTimeout * ctx.failureDetectionRetries;
        for (String member : view.getTokens()) {
            if (lastSeen.getOrDefault(member, Long.MAX_VALUE) < limit) {
                suspect(member);
            }
        }
    }

    private void receiveHealth(Message message) {
        HealthMessage.Entry entry = ((HealthMessage) message.getMessageElement("HM")).getEntries().get(0);
        SystemAdvertisement adv = entry.adv();
        String member = adv.getName();
        if (token.equals(member)) {
            return;
        }
        boolean fresh;
        synchronized (this) {
            if (entry.isState(HealthMessage.STOPPING)) {
                left(adv);
                return;
            }
            fresh = view.get(member) == null;
            if (fresh && start(adv).equals(gone.get(member))) {
                return;
            }
            seen(member);
            if (fresh || entry.version() > view.getVersion(member)) {
                SystemAdvertisement old = view.put(adv, entry.version());
                if (old != null) {
                    ctx.raise(new UpdateSystemAdvertisementNotificationSignalImpl(member, ctx.groupName, adv, old));
                } else if (discovered) {
                    announce(adv);
                }
            }
        }
        if (message.getMessageElement("CACHE") != null) {
            inOrder(member, message, () -> ctx.dsc.read(message));
        }
        if (fresh) {
            answer(adv.getID());
        }
    }

    private static String start(SystemAdvertisement adv) {
        return String.valueOf(adv.getCustomTags().get(START));
    }

    private void seen(String member) {
        lastSeen.put(member, System.currentTimeMillis());
        suspects.remove(member);
    }

    private void left(SystemAdvertisement adv) {
        gone.put(adv.getName(), start(adv));
        if (drop(adv.getName()) != null) {
            ctx.raise(new PlannedShutdownSignalImpl(adv.getName(), ctx.groupName,
                    GMSConstants.shutdownType.INSTANCE_SHUTDOWN, adv));
        }
    }

    private SystemAdvertisement drop(String member) {
        SystemAdvertisement adv = view.remove(member);
        lastSeen.remove(member);
        suspects.remove(member);
        sent.remove(member);
        inboxes.remove(member);
        if (adv != null) {
            networkManager.removePeerID(adv.getID());
        }
        return adv;
    }

    /** The network manager lost its connection to the member. */
    private void assignFailure(String member) {
        ctx.later(() -> suspect(member), DROP_GRACE);
    }

    private synchronized void suspect(String member) {
        SystemAdvertisement adv = view.get(member);
        if (adv != null && !token.equals(member) && suspects.add(member)) {
            ctx.raise(new FailureSuspectedSignalImpl(member, ctx.groupName, adv));
            // checked on a thread of its own: isConnected may wait for the connection timeout
            ctx.later(() -> ctx.execute(ctx.pool, () -> verify(member)), ctx.failureVerificationTimeout);
        }
    }

    private void verify(String member) {
        SystemAdvertisement adv = view.get(member);
        if (adv == null || !suspects.contains(member)) {
            return;
        }
        boolean alive = networkManager.isConnected(adv.getID());
        synchronized (this) {
            if (alive) {
                seen(member);
            } else if (suspects.contains(member) && (adv = drop(member)) != null) {
                ctx.raise(new FailureNotificationSignalImpl(member, ctx.groupName, adv));
                // Only the group leader raises recovery signals in this stub, whereas the library
                // picks the recovery member from the view order around the failed member.
                if (token.equals(view.getLeader())) {
                    ctx.recover(member, adv);
                }
            }
        }
    }

    static MessageImpl operation(int op) {
        MessageImpl message = new MessageImpl(7);
        message.addMessageElement("OP", op);
        return message;
    }

    /**
     * Numbers the message for its targets (all members when target is null) right after the local step, and sends it;
     * returns false, sending nothing, when the step does.
     */
    boolean send(PeerID<?> target, MessageImpl message, boolean reliably, BooleanSupplier localStep) throws GMSException {
        synchronized (this) {
            if (!localStep.getAsBoolean()) {
                return false;
            }
            message.addMessageElement("SEQ", numbers(target == null ? view.getTokens() : List.of(target.getInstanceName())));
        }
        clusterManager.transmit(target, message, reliably);
        return true;
    }

    private HashMap<String, Long> numbers(Collection<String> targets) {
        HashMap<String, Long> numbers = new HashMap<>();
        for (String target : targets) {
            if (!token.equals(target)) {
                numbers.put(target, sent.computeIfAbsent(target, t -> new AtomicLong()).incrementAndGet());
            }
        }
        return numbers;
    }

    /** Answers a member with the own advertisement and the cache contents. */
    private void answer(PeerID<?> target) {
        MessageImpl message = health(HealthMessage.ALIVE);
        try {
            send(target, message, true, () -> ctx.dsc.write(message));
        } catch (GMSException e) {
            GMSContext.LOG.log(Level.FINE, "no answer sent to " + target, e);
        }
    }

    public void receiveMessageEvent(MessageEvent event) {
        Message message = event.getMessage();
        PeerID<?> source = event.getSourcePeerID();
        if (source == null || token.equals(source.getInstanceName())) {
            return;
        }
        String from = source.getInstanceName();
        int op = (Integer) message.getMessageElement("OP");
        Runnable action;
        if (op == MESSAGE) {
            String componentName = (String) message.getMessageElement("COMP");
            byte[] bytes = (byte[]) message.getMessageElement("MSG");
            action = () -> ctx.deliver(from, componentName, bytes);
        } else if (op == SYNC) {
            action = () -> ctx.execute(ctx.pool, () -> answer(source));
        } else {
            action = () -> ctx.dsc.apply(op, message);
        }
        inOrder(from, message, action);
    }

    public int getType() {
        return 7;
    }

    /** Runs the action in the sender's order; a number missing for a failure detection timeout is skipped. */
    private void inOrder(String from, Message message, Runnable action) {
        Map<?, ?> numbers = (Map<?, ?>) message.getMessageElement("SEQ");
        if (numbers == null || !(numbers.get(token) instanceof Long number)) {
            action.run();
            return;
        }
        Inbox inbox = inboxes.computeIfAbsent(from, f -> new Inbox());
        synchronized (inbox) {
            if (number < inbox.next) {
                action.run();
            } else {
                inbox.held.put(number, action);
                flush(inbox);
            }
        }
    }

    private void flush(Inbox inbox) {
        for (Runnable action; (action = inbox.held.remove(inbox.next)) != null; inbox.next++) {
            action.run();
        }
        if (!inbox.held.isEmpty() && !inbox.waiting) {
            inbox.waiting = true;
            long stuck = inbox.next;
            ctx.later(() -> {
                synchronized (inbox) {
                    inbox.waiting = false;
                    if (inbox.next == stuck && !inbox.held.isEmpty()) {
                        inbox.next = inbox.held.firstKey();
                    }
                    flush(inbox);
                }
            }, ctx.failureDetectionTimeout);
        }
    }
}
