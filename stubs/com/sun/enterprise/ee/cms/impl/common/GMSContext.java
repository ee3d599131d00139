// Stand-in for the group-communication engine: one member's context: settings, action factories, signal dispatch, threads.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.ActionFactory;
import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.DistributedStateCache;
import com.sun.enterprise.ee.cms.core.FailureRecoveryActionFactory;
import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GroupHandle;
import com.sun.enterprise.ee.cms.core.GroupManagementService;
import com.sun.enterprise.ee.cms.core.MessageActionFactory;
import com.sun.enterprise.ee.cms.core.Signal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.ee.cms.impl.base.Utility;
import com.sun.enterprise.mgmt.ConfigConstants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GMSContext implements GroupManagementService {
    static final Logger LOG = Logger.getLogger(GMSContext.class.getName());

    final String memberToken;
    final String groupName;
    final long failureDetectionTimeout;
    final int failureDetectionRetries;
    final long failureVerificationTimeout;
    final long discoveryTimeout;
    final boolean loopback;
    /** Signals and ordered messages go out on this one thread, in order. */
    final ExecutorService dispatcher;
    /** Unordered messages, which may go out concurrently. */
    final ExecutorService pool;
    final ScheduledExecutorService scheduler;
    private final List<ActionFactory> actionFactories = new CopyOnWriteArrayList<>();
    private final Map<String, MessageActionFactory> messageFactories = new ConcurrentHashMap<>();
    private final Map<String, FailureRecoveryActionFactory> recoveryFactories = new ConcurrentHashMap<>();
    final DistributedStateCacheImpl dsc = new DistributedStateCacheImpl(this);
    private final GroupHandleImpl handle = new GroupHandleImpl(this);
    final GroupCommunicationProvider provider;

    /** Defaults are those of the project's configuration class. */
    GMSContext(String memberToken, String groupName, Map<?, ?> properties, Map<String, String> customTags) throws Exception {
        this.memberToken = memberToken;
        this.groupName = groupName;
        failureDetectionTimeout = Utility.getIntProperty(ConfigConstants.FAILURE_DETECTION_TIMEOUT.toString(), 3000, properties);
        failureDetectionRetries = Utility.getIntProperty(ConfigConstants.FAILURE_DETECTION_RETRIES.toString(), 2, properties);
        failureVerificationTimeout = Utility.getIntProperty(ConfigConstants.FAILURE_VERIFICATION_TIMEOUT.toString(), 15000, properties);
        discoveryTimeout = Utility.getIntProperty(ConfigConstants.DISCOVERY_TIMEOUT.toString(), 5000, properties);
        loopback = Boolean.parseBoolean(Utility.getStringProperty(ConfigConstants.LOOPBACK.toString(), "true", properties));
        dispatcher = Executors.newSingleThreadExecutor(threads("GMS-signals-"));
        pool = Executors.newCachedThreadPool(threads("GMS-messages-"));
        scheduler = Executors.newScheduledThreadPool(2, threads("GMS-timer-"));
        provider = new GroupCommunicationProvider(this, properties, customTags);
    }

    private ThreadFactory threads(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, prefix + memberToken + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public void join() throws GMSException {
        provider.join();
    }

    /**
     * The shutdown type is ignored, so the planned leave that others receive is always reported as
     * INSTANCE_SHUTDOWN (see left in GroupCommunicationProvider); the library, by contrast, lets a
     * GROUP_SHUTDOWN be reported as a group shutdown.
     */
    public void shutdown(GMSConstants.shutdownType shutdownType) {
        scheduler.shutdownNow();
        provider.leave();
        dispatcher.shutdown();
        pool.shutdown();
        GMSContextFactory.remove(groupName, this);
    }

    public void addActionFactory(ActionFactory actionFactory) {
        actionFactories.add(actionFactory);
    }

    public void addActionFactory(String componentName, MessageActionFactory actionFactory) {
        messageFactories.put(componentName, actionFactory);
    }

    public void addActionFactory(String componentName, FailureRecoveryActionFactory actionFactory) {
        recoveryFactories.put(componentName, actionFactory);
    }

    public void removeMessageActionFactory(String componentName) {
        messageFactories.remove(componentName);
    }

    public void removeFailureRecoveryActionFactory(String componentName) {
        recoveryFactories.remove(componentName);
    }

    public GroupHandle getGroupHandle() {
        return handle;
    }

    public DistributedStateCache getDistributedStateCache() {
        return dsc;
    }

    public GroupCommunicationProvider getGroupCommunicationProvider() {
        return provider;
    }

    /** Hands the signal to each action factory of its type registered now. */
    void raise(Signal signal) {
        for (ActionFactory factory : actionFactories) {
            if (factory.getSignalType().isInstance(signal)) {
                notify(dispatcher, factory.getCallBack(), signal);
            }
        }
    }

    void deliver(String from, String componentName, byte[] message) {
        MessageActionFactory factory = messageFactories.get(componentName);
        if (factory != null) {
            notify(factory.isOrdered() ? dispatcher : pool, factory.getCallBack(), new MessageSignalImpl(from, groupName,
                    provider.getSystemAdvertisementForMember(from), componentName, message));
        }
    }

    void recover(String failed, SystemAdvertisement adv) {
        recoveryFactories.forEach((componentName, factory) -> notify(dispatcher, factory.getCallBack(),
                new FailureRecoverySignalImpl(componentName, failed, groupName, adv)));
    }

    private void notify(Executor executor, CallBack callBack, Signal signal) {
        execute(executor, () -> callBack.processNotification(signal));
    }

    /** Runs the task on the executor unless it was shut down. */
    void execute(Executor executor, Runnable task) {
        try {
            executor.execute(guard(task));
        } catch (RejectedExecutionException stopped) {
            LOG.log(Level.FINE, "stopped, dropping a task of " + memberToken);
        }
    }

    void later(Runnable task, long delayMillis) {
        try {
            scheduler.schedule(guard(task), delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            LOG.log(Level.FINE, "stopped, dropping a timer of " + memberToken);
        }
    }

    static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "group communication task failed", e);
            }
        };
    }
}
