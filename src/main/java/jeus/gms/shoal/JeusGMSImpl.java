/*
 * Puts the JeusGMS interface over a Shoal group management service and adds named subgroups within
 * one group. The constructor starts the Shoal module, doStart joins and registers this object as
 * the callback for membership signals, and processNotification hands each signal, on a thread
 * pool, to membership listeners picked by the source member's main and additional subgroups. A
 * listener registered for a subgroup other than the default or this member's own adds that
 * subgroup to the local advertisement until the last such listener leaves. Cache, message and
 * fence calls go to the Shoal context, and checkLeaderChange takes each subgroup's first member in
 * start-time order as its leader.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.DistributedStateCache;
import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;
import com.sun.enterprise.ee.cms.core.FailureRecoveryActionFactory;
import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;
import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GMSFactory;
import com.sun.enterprise.ee.cms.core.GroupManagementService;
import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;
import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;
import com.sun.enterprise.ee.cms.core.MessageActionFactory;
import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;
import com.sun.enterprise.ee.cms.core.Signal;
import com.sun.enterprise.ee.cms.core.UpdateSystemAdvertisementNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.CustomTagNames;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisementImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureRecoveryActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureSuspectedActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.JoinNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.JoinedAndReadyNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.MessageActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.PlannedShutdownActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.UpdateSystemAdvertisementNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.common.GMSContext;
import com.sun.enterprise.ee.cms.impl.common.GMSContextFactory;
import com.sun.enterprise.ee.cms.impl.common.GroupLeadershipNotificationSignalImpl;
import com.sun.enterprise.ee.cms.impl.common.JoinNotificationSignalImpl;
import com.sun.enterprise.ee.cms.impl.common.PlannedShutdownSignalImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import jeus.gms.GMSConfig;
import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.FailureRecoveryListener;
import jeus.gms.listener.FailureSuspectedNotification;
import jeus.gms.listener.FinegrainedMembershipListener;
import jeus.gms.listener.GroupLeadershipNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.JoinedAndReadyNotification;
import jeus.gms.listener.Listener;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.MessageListener;
import jeus.gms.listener.OrderedMessageListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.net.impl.NodeInfo;
import jeus.server.lifecycle.LifeCycleSupport;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.CUtility;
import jeus.util.HostInfo;
import jeus.util.collections.MathUtil;
import jeus.util.logging.JeusLogger;

import static jeus.gms.JeusMessage_GMS.*;

public class JeusGMSImpl extends LifeCycleSupport implements JeusGMS, CallBack {
    /**
     * Kinds of action factory recorded per listener in registeredListenerActions, so
     * deregisterListener knows which Shoal removal method to call for each kind the listener was
     * wired to.
     */
    private enum ACTION {
        MESSAGE,
        FAILURE_RECOVERY
    }

    /**
     * Orders advertisements by the START_TIME custom tag parsed as a long, earliest first;
     * getSortedView uses it so getSubView lists each subgroup oldest member first and
     * checkLeaderChange can take that member as leader.
     */
    private static final Comparator<SystemAdvertisement> ADV_COMPARATOR =
            new Comparator<SystemAdvertisement>() {
                @Override
                public int compare(SystemAdvertisement o1, SystemAdvertisement o2) {
                    try {
                        return Long.valueOf(o1.getCustomTagValue(CustomTagNames.START_TIME.toString()))
                                .compareTo(Long.valueOf(o2.getCustomTagValue(CustomTagNames.START_TIME.toString())));
                    } catch (NoSuchFieldException ignore) {
                    }
                    // Reached when either advertisement lacks the tag; the pair then counts as
                    // equal, and since Collections.sort is stable such members keep their order
                    // from the view.
                    return 0;
                }
            };
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(JeusGMSImpl.class);
    /**
     * These bound checkSyncCache: it sleeps 2000 ms per round, forces a sync on round 2 and gives
     * up on round 6, so a read waits through at most five sleeps, about 10 seconds.
     */
    private static final long DSC_SYNC_WAIT = 2000;
    private static final int DSC_SYNC_MAX_COUNT = 5;
    private static final int SYNC_DSC_FORCEFULLY_COUNT = 2;
    private final String groupName;
    private final String memberToken;
    /**
     * Main subgroup of this member, null for none; changeSubGroup replaces it, and registration
     * and deregistration compare against it to decide whether a subgroup must be added to or
     * removed from the advertisement.
     */
    private String subGroup;
    private GroupManagementService shoalGMS;
    /**
     * Shoal context looked up by group name after the module starts; it supplies the group handle,
     * the distributed state cache and the advertisement provider used throughout.
     */
    private GMSContext ctx;
    //for remove
    private final ConcurrentMap<Listener, List<ACTION>> registeredListenerActions = new ConcurrentHashMap<Listener, List<ACTION>>();
    /**
     * Membership listeners keyed by subgroup name, the default key standing for listeners
     * registered without one; processNotification reads it without locking, and checkLeaderChange
     * and dumpView iterate it too.
     */
    private final ConcurrentMap<String, Set<MembershipListener>> membershipListeners = new ConcurrentHashMap<String, Set<MembershipListener>>();
    /**
     * The subgroup each listener is registered for, with "__Default__" for none, so that an
     * additional subgroup leaves the advertisement only with its last listener.
     */
    private final ConcurrentMap<Listener, String> listenerSubGroups = new ConcurrentHashMap<Listener, String>();
    /**
     * Guards previousLeaders so that concurrent leader checks compare, notify and replace one at a
     * time.
     */
    private final Object previousLeadersLock = new Object();
    /**
     * Leader per subgroup from the last checkLeaderChange, keyed as in getSubView; it starts
     * empty, so the first check reports every subgroup's leader as new.
     */
    private Map<String, String> previousLeaders = new HashMap<String, String>();
    /**
     * Runs every listener callback, so neither signal delivery nor registration runs listener code
     * on its own thread.
     */
    private ExecutorService executorService;
    /**
     * Sorted view last written by dumpView, so an unchanged view is not logged again.
     */
    private List<SystemAdvertisement> dumpCache;

    /**
     * Takes the group name and member token from the config itself.
     */
    public JeusGMSImpl(GMSConfig config) {
        this(config.getGroupName(), config.getMemberToken(), config);
    }

    /**
     * The given advertisement map is changed in place: the full constructor puts the node
     * priority, and any subgroup, into it.
     */
    public JeusGMSImpl(GMSConfig config, Map<String, String> customSystemAdvertisement) {
        this(config.getGroupName(), config.getMemberToken(), config, customSystemAdvertisement);
    }

    /**
     * Uses a fresh advertisement map and no main subgroup.
     */
    public JeusGMSImpl(String groupName, String memberToken, GMSConfig properties) {
        this(groupName, memberToken, null, properties, new HashMap<String, String>());
    }

    public JeusGMSImpl(String groupName, String memberToken, String belongingSubGroup, GMSConfig properties) {
        this(groupName, memberToken, belongingSubGroup, properties, new HashMap<String, String>());
    }

    public JeusGMSImpl(String groupName, String memberToken, GMSConfig properties, Map<String, String> customSystemAdvertisement) {
        this(groupName, memberToken, null, properties, customSystemAdvertisement);
    }

    /**
     * Fails with NullPointerException before anything is started if the group name or member token
     * is null.
     */
    public JeusGMSImpl(String groupName, String memberToken, String belongingSubGroup, GMSConfig properties, Map<String, String> customSystemAdvertisement) {
        if (groupName == null || memberToken == null) {
            throw new NullPointerException();
        }

        this.memberToken = memberToken;
        this.groupName = groupName;
        this.subGroup = belongingSubGroup;
        // Stores this process's id in the config under the PROCESS_ID tag name before the config
        // is handed to Shoal; getPIDFromSystemAdvertisement reads the same tag name back from
        // advertisements.
        properties.put(CustomTagNames.PROCESS_ID.toString(), String.valueOf(CUtility.thisProcessPID));
        if (belongingSubGroup != null) {
            customSystemAdvertisement.put(CustomTagNames.SUB_GROUP.toString(), belongingSubGroup);
        }
        customSystemAdvertisement.put(CustomTagNames.NODE_PRIORITY.toString(), Integer.toString(properties.getNodePriority()));

        // The pool gets a third of the configured maximum size, rounded down by integer division,
        // so a maximum of 10 gives 3.
        executorService = ManagedThreadPoolFactory.createManagedThreadPool("GMS-membership-event-handler", properties.getPoolMaxSize() / 3);

        // Starts the Shoal module as a core member with the amended config and advertisement map;
        // the context is then looked up by the same group name.
        shoalGMS = (GroupManagementService) GMSFactory.startGMSModule(memberToken,
                groupName,
                GroupManagementService.MemberType.CORE,
                properties,
                customSystemAdvertisement);
        ctx = GMSContextFactory.getGMSContext(groupName);

        if (logger.isLoggable(_1_LEVEL)) {
            logger.log(_1_LEVEL, _1, groupName);
        }
    }

    /**
     * Joins the group, then registers one action factory per membership signal kind, each with
     * this object as callback, so join, joined-and-ready, planned shutdown, failure suspected,
     * failure and advertisement update signals all arrive at processNotification.
     */
    protected void doStart(Object[] params) throws Throwable {
        if (logger.isLoggable(_2_LEVEL)) {
            logger.log(_2_LEVEL, _2, groupName);
        }
        shoalGMS.join();
        shoalGMS.addActionFactory(new JoinNotificationActionFactoryImpl(this));
        shoalGMS.addActionFactory(new JoinedAndReadyNotificationActionFactoryImpl(this));
        shoalGMS.addActionFactory(new PlannedShutdownActionFactoryImpl(this));
        shoalGMS.addActionFactory(new FailureSuspectedActionFactoryImpl(this));
        shoalGMS.addActionFactory(new FailureNotificationActionFactoryImpl(this));
        shoalGMS.addActionFactory(new UpdateSystemAdvertisementNotificationActionFactoryImpl(this));
    }

    /**
     * Forgets the recorded action kinds and leaves the group as an instance shutdown; membership
     * listener sets and listener subgroups are kept.
     */
    protected void doStop(Object[] params) throws Throwable {
        if (logger.isLoggable(_3_LEVEL)) {
            logger.log(_3_LEVEL, _3, groupName);
        }
        registeredListenerActions.clear();
        shoalGMS.shutdown(GMSConstants.shutdownType.INSTANCE_SHUTDOWN);
    }

    /**
     * Registers in the default group: factories go under the plain component name and membership
     * listeners under the default key.
     */
    @Override
    public void registerListener(Listener listener) {
        registerListener(listener, null);
    }

    /**
     * Registers a listener for a subgroup, or for the default group when subGroupName is null; a
     * listener implementing several listener interfaces is wired for each of them. A null listener
     * throws NullPointerException.
     */
    void registerListener(Listener listener, String subGroupName) {
        if (listener == null) {
            throw new NullPointerException();
        }

        if (logger.isLoggable(_4_LEVEL)) {
            logger.log(_4_LEVEL, _4, listener.getClass().getCanonicalName());
        }
        final String componentName = listener.getComponentName();
        // deregisterListener rebuilds this key from the same arguments, so the same subgroup name
        // must be passed there to find the factories again.
        final String composite = compose(componentName, subGroupName);
        // a listener may implement several listener interfaces,
        // so record every action registered for it and remove them all when deregistered.
        List<ACTION> actionFactoryList = new ArrayList<ACTION>();
        if (listener instanceof MessageListener) {
            // The second argument tells the factory whether the listener also implements
            // OrderedMessageListener.
            final MessageActionFactory maf =
                    new MessageActionFactoryImpl(new MessageCallBack((MessageListener) listener),
                            listener instanceof OrderedMessageListener);
            shoalGMS.addActionFactory(composite, maf);
            actionFactoryList.add(ACTION.MESSAGE);
        }
        if (listener instanceof FailureRecoveryListener) {
            final FailureRecoveryActionFactory fraf =
                    new FailureRecoveryActionFactoryImpl(new FailureRecoveryCallBack((FailureRecoveryListener) listener));
            shoalGMS.addActionFactory(composite, fraf);
            actionFactoryList.add(ACTION.FAILURE_RECOVERY);
        }
        // Replaces any list recorded earlier for the same listener.
        registeredListenerActions.put(listener, actionFactoryList);

        // From here on the default key stands for the default group, so maps keyed by subgroup
        // never get a null key, which ConcurrentHashMap would reject.
        if (subGroupName == null) {
            subGroupName = RESERVED_FOR_DEFAULT_GROUP;
        }
        // Holds one subgroup per listener; registering the same listener again replaces it.
        listenerSubGroups.put(listener, subGroupName);

        // putIfAbsent followed by get means that concurrent registrations for one subgroup share a
        // single set. Its copy-on-write type lets processNotification iterate the set while
        // listeners are added or removed. The lock, shared with deregisterListener, keeps a listener
        // out of a set that is being dropped as empty.
        if (listener instanceof MembershipListener) {
            synchronized (membershipListeners) {
                membershipListeners.putIfAbsent(subGroupName, new CopyOnWriteArraySet<MembershipListener>());
                Set<MembershipListener> subGroupListeners = membershipListeners.get(subGroupName);
                subGroupListeners.add((MembershipListener) listener);
            }
        }

        // Only an extra subgroup, neither the default nor this member's main one, is added to the
        // advertisement, so other members' processNotification starts passing this member's
        // signals to that subgroup's listeners.
        if (!subGroupName.equals(RESERVED_FOR_DEFAULT_GROUP) && !subGroupName.equals(subGroup)) {
            addSubGroup(subGroupName);

            if (listener instanceof MembershipListener) {
                // Members that joined the subgroup before this listener existed are replayed to it
                // as joins, in start-time order, on the pool; only members listing the subgroup as
                // an additional one match, not those having it as their main subgroup.
                List<SystemAdvertisement> result = getSortedView();
                for (final SystemAdvertisement sysAdv : result) {
                    if (sysAdv.getAdditionalSubGroups().contains(subGroupName)) {
                        final JoinNotification joinNotification =
                                new JoinNotificationImpl(new JoinNotificationSignalImpl(sysAdv.getName(),
                                        getGroupName(), GMSConstants.startupType.INSTANCE_STARTUP, null, sysAdv));
                        executorService.execute(new Runnable() {
                            public void run() {
                                ((MembershipListener) listener).processJoin(joinNotification);
                            }
                        });
                        // Fine-grained listeners also get one leadership notification per matching
                        // member.
                        if (listener instanceof FinegrainedMembershipListener) {
                            final GroupLeadershipNotification groupLeadershipNotification =
                                    new GroupLeadershipNotificationImpl(new GroupLeadershipNotificationSignalImpl(sysAdv.getName(),
                                            getGroupName(), sysAdv));
                            executorService.execute(new Runnable() {
                                public void run() {
                                    ((FinegrainedMembershipListener) listener).processGroupLeadership(groupLeadershipNotification);
                                }
                            });
                        }
                    }
                }
            }
        }
        // Logs the view and listener table only at their detail levels; see dumpView.
        dumpView();
    }

    @Override
    public void deregisterListener(Listener listener) {
        deregisterListener(listener, null);
    }

    /**
     * Undoes registerListener for the given subgroup; a null listener is ignored rather than
     * rejected.
     */
    void deregisterListener(Listener listener, String subGroupName) {
        if (listener == null) {
            return;
        }

        final String componentName = listener.getComponentName();
        final String composite = compose(componentName, subGroupName);
        // Removing the record first means a second deregistration finds nothing and calls no Shoal
        // removal.
        List<ACTION> registeredActionFactoryList = registeredListenerActions.remove(listener);
        if (registeredActionFactoryList != null) {
            for (ACTION action : registeredActionFactoryList) {
                switch (action) {
                    case MESSAGE:
                        shoalGMS.removeMessageActionFactory(composite);
                        break;
                    case FAILURE_RECOVERY:
                        shoalGMS.removeFailureRecoveryActionFactory(composite);
                        break;
                }
            }
            registeredActionFactoryList.clear();
        }

        if (subGroupName == null) {
            subGroupName = RESERVED_FOR_DEFAULT_GROUP;
        }
        // The two-argument remove drops the entry only while it still maps to this subgroup, so
        // deregistering under another subgroup leaves it in place.
        listenerSubGroups.remove(listener, subGroupName);

        if (listener instanceof MembershipListener) {
            synchronized (membershipListeners) {
                Set<MembershipListener> subGroupListeners = membershipListeners.get(subGroupName);
                if (subGroupListeners != null) {
                    subGroupListeners.remove(listener);
                    if (subGroupListeners.isEmpty()) {
                        membershipListeners.remove(subGroupName);
                    }
                }
            }
        }

        // Like registration, this affects the advertisement only for subgroups other than the
        // default and the member's main subgroup, and only once no other listener is registered
        // for the subgroup.
        if (!subGroupName.equals(RESERVED_FOR_DEFAULT_GROUP) && !subGroupName.equals(subGroup)
                && !listenerSubGroups.containsValue(subGroupName)) {
            removeSubGroup(subGroupName);
        }
        dumpView();
    }

    /**
     * Stores a value under component, member and key in the distributed state cache. Before start,
     * with a null key or with no cache yet it does nothing; a null value deletes the entry
     * instead. A GMSException is logged and rethrown wrapped.
     */
    @Override
    public void addToCache(String componentName, String memberToken, Serializable key, Serializable value) throws JEUSGMSException {
        if (!isStarted()) {
            return;
        }

        if (key == null) {
            return;
        }
        if (value == null) {
            removeFromCache(componentName, memberToken, key);
            return;
        }

        DistributedStateCache dsc = ctx.getDistributedStateCache();
        if (dsc == null) {
            return;
        }

        try {
            if (logger.isLoggable(_1019_LEVEL)) {
                logger.log(_1019_LEVEL, _1019, new String[]{memberToken, componentName,
                        key.toString(), value.toString(), groupName});
            }
            dsc.addToCache(componentName, memberToken, key, value);
            if (logger.isLoggable(_1020_LEVEL)) {
                logger.log(_1020_LEVEL, _1020, new String[]{memberToken, componentName,
                        key.toString(), value.toString(), groupName});
            }
            // Logs the whole cache, but only at its detail level.
            dumpCache();
        } catch (GMSException gmse) {
            if (logger.isLoggable(_1021_LEVEL)) {
                logger.log(_1021_LEVEL, _1021, new String[]{memberToken, componentName,
                        key.toString(), value.toString(), groupName}, gmse);
            }
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Reads one value, first waiting in checkSyncCache for the cache's first sync; returns null
     * before start or for a null key, and wraps a GMSException after logging it.
     */
    @Override
    public Serializable getFromCache(String componentName, String memberToken, Serializable key) throws JEUSGMSException {
        if (!isStarted() || key == null) {
            return null;
        }

        checkSyncCache();
        Serializable value;
        try {
            if (logger.isLoggable(_1022_LEVEL)) {
                logger.log(_1022_LEVEL, _1022, new String[]{memberToken, componentName,
                        key.toString(), groupName});
            }
            value = (Serializable) ctx.getDistributedStateCache().getFromCache(componentName, memberToken, key);
            if (logger.isLoggable(_1023_LEVEL)) {
                logger.log(_1023_LEVEL, _1023, new String[]{memberToken, componentName,
                        key.toString(), value == null ? "null" : value.toString(), groupName});
            }
        } catch (GMSException gmse) {
            if (logger.isLoggable(_1024_LEVEL)) {
                logger.log(_1024_LEVEL, _1024, new String[]{memberToken, componentName,
                        key.toString(), groupName}, gmse);
            }
            throw new JEUSGMSException(gmse);
        }
        return value;
    }

    /**
     * Returns the entries the cache holds for the component and member token, or null before start
     * or while no cache exists; like getFromCache it waits in checkSyncCache first, but only after
     * confirming the cache exists.
     */
    @Override
    public Map<Serializable, Serializable> getAllFromCache(String componentName, String memberToken) throws JEUSGMSException {
        if (!isStarted()) {
            return null;
        }
        DistributedStateCache dsc = ctx.getDistributedStateCache();
        if (dsc == null) {
            return null;
        }

        checkSyncCache();

        if (logger.isLoggable(_1025_LEVEL)) {
            logger.log(_1025_LEVEL, _1025, new String[]{memberToken, componentName, groupName});
        }
        Map<Serializable, Serializable> values = dsc.getFromCacheForPattern(componentName, memberToken);
        if (logger.isLoggable(_1026_LEVEL)) {
            logger.log(_1026_LEVEL, _1026, new String[]{memberToken, componentName,
                    values == null ? "null" : values.toString(), groupName});
        }

        return values;
    }

    /**
     * Blocks while other members exist and the cache's first sync is not done. Trace: round 1
     * sleeps, round 2 forces a sync and sleeps, rounds 3 to 5 sleep, round 6 breaks without
     * sleeping. A lone member, or an already synced cache, returns at once; an interrupt only cuts
     * the current sleep short and the loop goes on.
     */
    private void checkSyncCache() {
        int count = 0;
        while (getAllCurrentMembers().size() > 1 && !ctx.getDistributedStateCache().isFirstSyncDone()) {
            if (++count == SYNC_DSC_FORCEFULLY_COUNT) {
                ctx.getGroupHandle().forceDSCSync();
            }
            if (count > DSC_SYNC_MAX_COUNT) {
                break;
            }

            if (logger.isLoggable(_1030_LEVEL)) {
                logger.log(_1030_LEVEL, _1030, new String[]{String.valueOf(count), String.valueOf(DSC_SYNC_MAX_COUNT), groupName});
            }

            try {
                Thread.sleep(DSC_SYNC_WAIT);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Deletes one entry; does nothing before start or for a null key, and wraps a GMSException
     * after logging it. addToCache routes a null value here.
     */
    @Override
    public void removeFromCache(String componentName, String memberToken, Serializable key) throws JEUSGMSException {
        if (!isStarted() || key == null) {
            return;
        }

        try {
            if (logger.isLoggable(_1027_LEVEL)) {
                logger.log(_1027_LEVEL, _1027, new String[]{memberToken, componentName, key.toString(), groupName});
            }
            ctx.getDistributedStateCache().removeFromCache(componentName, memberToken, key);
            if (logger.isLoggable(_1028_LEVEL)) {
                logger.log(_1028_LEVEL, _1028, new String[]{memberToken, componentName, key.toString(), groupName});
            }
            dumpCache();
        } catch (GMSException gmse) {
            if (logger.isLoggable(_1029_LEVEL)) {
                logger.log(_1029_LEVEL, _1029, new String[]{memberToken, componentName, key.toString(), groupName}, gmse);
            }
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Builds one line per cache entry only when the detail level is loggable, so the walk over the
     * whole cache costs nothing otherwise.
     */
    private void dumpCache() {
        if (logger.isLoggable(_1031_LEVEL)) {
            StringBuilder buffer = new StringBuilder();
            for (Object obj : ctx.getDistributedStateCache().getAllCache().entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                buffer.append("\n\t");
                buffer.append(entry.getKey());
                buffer.append(" => ");
                if (entry.getValue().getClass().isArray()) {
                    // Wrapped, so that primitive arrays are printed element by element too.
                    String array = Arrays.deepToString(new Object[]{entry.getValue()});
                    // Strips the wrapper's outer brackets: an int array {1, 2} gives "[[1, 2]]"
                    // and is printed as [1, 2].
                    buffer.append(array, 1, array.length() - 1);
                } else {
                    buffer.append(entry.getValue());
                }
            }
            logger.log(_1031_LEVEL, _1031, groupName, buffer.toString());
        }
    }

    /**
     * Overloads without a flag send reliably, and those without member tokens use the group
     * handle's form that takes no target. Each drops the message silently before start or when the
     * component name or message is null.
     */
    @Override
    public void sendMessage(String componentName, byte[] message) throws JEUSGMSException {
        if (!isStarted() || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(componentName, message, true);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    @Override
    public void sendMessage(String componentName, String memberToken, byte[] message) throws JEUSGMSException {
        if (!isStarted() || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(memberToken, componentName, message, true);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Sends to the given member tokens; a null token set is dropped silently like a null message.
     */
    @Override
    public void sendMessage(String componentName, Set<String> memberTokens, byte[] message) throws JEUSGMSException {
        if (!isStarted() || memberTokens == null || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(memberTokens, componentName, message, true);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Same as the three-argument form for one member, but with the caller's reliability flag.
     */
    @Override
    public void sendMessage(String componentName, String memberToken, byte[] message, boolean reliably) throws JEUSGMSException {
        if (!isStarted() || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(memberToken, componentName, message, reliably);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    @Override
    public void sendMessage(String componentName, Set<String> memberTokens, byte[] message, boolean reliably) throws JEUSGMSException {
        if (!isStarted() || memberTokens == null || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(memberTokens, componentName, message, reliably);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * The two-argument form calls the same handle method with true.
     */
    @Override
    public void sendMessage(String componentName, byte[] message, boolean reliably) throws JEUSGMSException {
        if (!isStarted() || componentName == null || message == null) {
            return;
        }

        try {
            ctx.getGroupHandle().sendMessage(componentName, message, reliably);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Passes through to the group handle and wraps a GMSException; before start it does nothing,
     * as does lowerFence.
     */
    @Override
    public void raiseFence(String componentName, String memberToken) throws JEUSGMSException {
        if (!isStarted()) {
            return;
        }

        try {
            ctx.getGroupHandle().raiseFence(componentName, memberToken);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    @Override
    public void lowerFence(String componentName, String memberToken) throws JEUSGMSException {
        if (!isStarted()) {
            return;
        }

        try {
            ctx.getGroupHandle().lowerFence(componentName, memberToken);
        } catch (GMSException gmse) {
            throw new JEUSGMSException(gmse);
        }
    }

    /**
     * Reports false before start instead of asking the handle; isMemberAlive and isGroupLeader do
     * the same.
     */
    @Override
    public boolean isFenced(String componentName, String memberToken) {
        return isStarted() && ctx.getGroupHandle().isFenced(componentName, memberToken);
    }

    @Override
    public boolean isMemberAlive(String memberToken) {
        return isStarted() && ctx.getGroupHandle().isMemberAlive(memberToken);
    }

    /**
     * Returns a copy in the handle's order, so callers may change it; before start an immutable
     * empty set.
     */
    @Override
    public Set<String> getCurrentCoreMembers() {
        if (isStarted()) {
            return new LinkedHashSet<String>(ctx.getGroupHandle().getCurrentCoreMembers());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * checkSyncCache uses the size of this set to decide whether other members exist.
     */
    @Override
    public Set<String> getAllCurrentMembers() {
        if (isStarted()) {
            return new LinkedHashSet<String>(ctx.getGroupHandle().getAllCurrentMembers());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Asks Shoal for group-wide leadership, which is separate from the per-subgroup leaders
     * checkLeaderChange derives.
     */
    @Override
    public boolean isGroupLeader() {
        return isStarted() && ctx.getGroupHandle().isGroupLeader();
    }

    @Override
    public String getGroupLeader() {
        if (!isStarted()) {
            return null;
        }
        return ctx.getGroupHandle().getGroupLeader();
    }

    @Override
    public String getMemberToken() {
        return memberToken;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * Reads host and base port from the member's advertisement ID, cast to NodeInfo; unlike the
     * calls above it does not check whether the service is started.
     */
    @Override
    public HostInfo getHostInfo(String memberToken) {
        SystemAdvertisement adv = ctx.getGroupCommunicationProvider().getSystemAdvertisementForMember(memberToken);
        NodeInfo node = (NodeInfo) adv.getID().getUniqueID();
        return new HostInfo(node.getHost(), node.getBasePort());
    }

    /**
     * Gives -1 when the member has no advertisement or no PROCESS_ID tag; see the static form
     * below.
     */
    @Override
    public int getPIDFromSystemAdvertisement(String memberToken) {
        return getPIDFromSystemAdvertisement(getSystemAdvertisementForMember(memberToken));
    }

    @Override
    public SystemAdvertisement getSystemAdvertisementForMember(String memberToken) {
        return ctx.getGroupCommunicationProvider().getSystemAdvertisementForMember(memberToken);
    }

    @Override
    public String toString() {
        return "JeusGMS(" + groupName + ", " + memberToken + ")";
    }

    /**
     * Callback for the membership signals registered in doStart. It gathers listeners for the
     * source member's subgroups, dispatches by signal type on the pool, logs the view and finally
     * checks for leader changes; the failure, planned shutdown and failure suspected branches
     * return early for signals about this member, skipping that check.
     */
    public void processNotification(Signal notification) {
        final String sourceMemberToken = notification.getMemberToken();
        if (logger.isLoggable(_100_LEVEL)) {
            logger.log(_100_LEVEL, _100, notification.getClass().getInterfaces()[0].getSimpleName(), sourceMemberToken);
        }

        // This local shadows the subGroup field: it is the source member's main subgroup, not this
        // member's.
        String subGroup = notification.getSystemAdvertisement().getSubGroup();
        if (subGroup == null) {
            subGroup = RESERVED_FOR_DEFAULT_GROUP;
        }

        // A HashSet, so a listener registered under several of these keys is notified once; for a
        // source with main subgroup a and additional b, listeners of the default key, a and b are
        // merged.
        Set<MembershipListener> toBeNotified = new HashSet<MembershipListener>();
        Set<MembershipListener> defaultListeners = membershipListeners.get(RESERVED_FOR_DEFAULT_GROUP);
        if (defaultListeners != null) {
            toBeNotified.addAll(defaultListeners);
        }
        if (membershipListeners.containsKey(subGroup)) {
            toBeNotified.addAll(membershipListeners.get(subGroup));
        }
        Set<String> additionalSubGroups = notification.getSystemAdvertisement().getAdditionalSubGroups();
        if (additionalSubGroups != null) {
            for (String additional : additionalSubGroups) {
                if (membershipListeners.containsKey(additional)) {
                    toBeNotified.addAll(membershipListeners.get(additional));
                }
            }
        }

        if (notification instanceof JoinNotificationSignal) {
            final JoinNotification joinNotification = new JoinNotificationImpl((JoinNotificationSignal) notification);
            for (final MembershipListener listener : toBeNotified) {
                // Listeners that ignore loopback skip this member's own join; the others hear it
                // too.
                if (listener.ignoreLoopback() && sourceMemberToken.equals(memberToken)) {
                    continue;
                }
                executorService.execute(new Runnable() {
                    public void run() {
                        listener.processJoin(joinNotification);
                    }
                });
            }
            dumpView();
        } else if (notification instanceof FailureNotificationSignal) {
            // This member's own failure is not reported, and the method returns before the view
            // dump and leader check.
            if (sourceMemberToken.equals(memberToken)) {
                return;
            }

            final FailureNotification failureNotification = new FailureNotificationImpl((FailureNotificationSignal) notification);
            for (final MembershipListener listener : toBeNotified) {
                executorService.execute(new Runnable() {
                    public void run() {
                        listener.processFailure(failureNotification);
                    }
                });
            }
            dumpView();
        } else if (notification instanceof PlannedShutdownSignal) {
            // Likewise for this member's own planned shutdown.
            if (sourceMemberToken.equals(memberToken)) {
                return;
            }

            final PlannedShutdownNotification plannedShutdownNotification =
                    new PlannedShutdownNotificationImpl((PlannedShutdownSignal) notification);
            for (final MembershipListener listener : toBeNotified) {
                executorService.execute(new Runnable() {
                    public void run() {
                        listener.processPlannedShutdown(plannedShutdownNotification);
                    }
                });
            }
            dumpView();
        } else if (notification instanceof FailureSuspectedSignal) {
            // Own suspicion returns here, so only listeners implementing
            // FinegrainedMembershipListener hear suspicions, and only about other members.
            if (sourceMemberToken.equals(memberToken)) {
                return;
            }

            final FailureSuspectedNotification failureSuspectedNotification = new FailureSuspectedNotificationImpl((FailureSuspectedSignal) notification);
            for (final MembershipListener listener : toBeNotified) {
                if (listener instanceof FinegrainedMembershipListener &&
                        !(listener.ignoreLoopback() && sourceMemberToken.equals(memberToken))) {
                    executorService.execute(new Runnable() {
                        public void run() {
                            ((FinegrainedMembershipListener) listener).processFailureSuspected(failureSuspectedNotification);
                        }
                    });
                }
            }
        } else if (notification instanceof JoinedAndReadyNotificationSignal) {
            final JoinedAndReadyNotification joinedAndReadyNotification =
                    new JoinedAndReadyNotificationImpl((JoinedAndReadyNotificationSignal) notification);
            // Only fine-grained listeners hear joined-and-ready, and this member's own signal
            // reaches those that do not ignore loopback.
            for (final MembershipListener listener : toBeNotified) {
                if (listener instanceof FinegrainedMembershipListener &&
                        !(listener.ignoreLoopback() && sourceMemberToken.equals(memberToken))) {
                    executorService.execute(new Runnable() {
                        public void run() {
                            ((FinegrainedMembershipListener) listener).processJoinedAndReady(joinedAndReadyNotification);
                        }
                    });
                }
            }
        } else if (notification instanceof UpdateSystemAdvertisementNotificationSignal) {
            // An advertisement update becomes synthetic events: leaving a subgroup looks like a
            // planned shutdown to that subgroup's listeners, joining one looks like a join. Only
            // listeners of the affected subgroups are told, not those of the default key.
            SystemAdvertisement oldOne = ((UpdateSystemAdvertisementNotificationSignal) notification).getOldSystemAdvertisement();
            SystemAdvertisement newOne = notification.getSystemAdvertisement();
            boolean leavingOldSubGroup = false, joiningNewSubGroup = false;
            dumpView();

            String oldSubGroup = oldOne.getSubGroup(); // mainGroup
            String newSubGroup = newOne.getSubGroup();
            // check mainGroup
            if ((oldSubGroup != null && !oldSubGroup.equals(newSubGroup)) || (oldSubGroup == null && newSubGroup != null)) {
                if (newSubGroup == null) { // the member does not belong to sub group
                    leavingOldSubGroup = true;
                } else if (oldSubGroup == null) { // just join the sub group
                    joiningNewSubGroup = true;
                } else { // change
                    leavingOldSubGroup = true;
                    joiningNewSubGroup = true;
                }

                if (leavingOldSubGroup) {
                    Set<MembershipListener> listeners = new HashSet<MembershipListener>();
                    if (membershipListeners.containsKey(oldSubGroup)) {
                        listeners.addAll(membershipListeners.get(oldSubGroup));
                    }

                    // No shutdown is reported for this member's own move, but the join below is
                    // sent to every listener of the new subgroup, this member included.
                    if (!sourceMemberToken.equals(memberToken)) {
                        final PlannedShutdownNotification plannedShutdownNotification =
                                new PlannedShutdownNotificationImpl(new PlannedShutdownSignalImpl(sourceMemberToken, getGroupName(),
                                        GMSConstants.shutdownType.INSTANCE_SHUTDOWN, newOne));
                        for (final MembershipListener listener : listeners) {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.processPlannedShutdown(plannedShutdownNotification);
                                }
                            });
                        }
                    }
                }

                if (joiningNewSubGroup) {
                    Set<MembershipListener> listeners = new HashSet<MembershipListener>();
                    if (membershipListeners.containsKey(newSubGroup)) {
                        listeners.addAll(membershipListeners.get(newSubGroup));
                    }
                    final JoinNotification joinNotification =
                            new JoinNotificationImpl(new JoinNotificationSignalImpl(sourceMemberToken,
                                    getGroupName(), GMSConstants.startupType.INSTANCE_STARTUP,
                                    null, newOne));
                    for (final MembershipListener listener : listeners) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.processJoin(joinNotification);
                            }
                        });
                    }
                }
            }

            // The flags are reused for the additional subgroups, which are compared independently
            // of the main one.
            leavingOldSubGroup = false;
            joiningNewSubGroup = false;
            Set<String> oldAdditionalSubGroups = oldOne.getAdditionalSubGroups();
            Set<String> newAdditionalSubGroups = newOne.getAdditionalSubGroups();
            Set<String> left = null, joined = null;
            // If neither advertisement has additional subgroups, or both have the same set, the
            // method returns here once the leaders, which a change of the main subgroup can move,
            // are checked.
            if (oldAdditionalSubGroups == null && newAdditionalSubGroups == null) {
                checkLeaderChange();
                return;
            }
            if (oldAdditionalSubGroups != null && newAdditionalSubGroups != null) {
                if (oldAdditionalSubGroups.equals(newAdditionalSubGroups)) {
                    checkLeaderChange();
                    return;
                }
            }

            // A null set on one side means every subgroup on the other side was joined or left.
            if (oldAdditionalSubGroups == null) { // the member joins sub groups
                joiningNewSubGroup = true;
                joined = newAdditionalSubGroups;
            } else if (newAdditionalSubGroups == null) { // the member leaves sub groups
                leavingOldSubGroup = true;
                left = oldAdditionalSubGroups;
            } else { // change sub group
                // For example, old {a,b} and new {b,c} give leftSubGroups {a} and joinedSubGroups {c}.
                Set<String> leftSubGroups = MathUtil.setDifference(oldAdditionalSubGroups, newAdditionalSubGroups);
                Set<String> joinedSubGroups = MathUtil.setDifference(newAdditionalSubGroups, oldAdditionalSubGroups);
                if (!leftSubGroups.isEmpty()) {
                    leavingOldSubGroup = true;
                    left = leftSubGroups;
                }
                if (!joinedSubGroups.isEmpty()) {
                    joiningNewSubGroup = true;
                    joined = joinedSubGroups;
                }
            }

            // Each left subgroup's listeners get their own shutdown notification, again only for
            // other members.
            if (leavingOldSubGroup) {
                for (String additional : left) {
                    Set<MembershipListener> listeners = new HashSet<MembershipListener>();
                    if (membershipListeners.containsKey(additional)) {
                        listeners.addAll(membershipListeners.get(additional));
                    }

                    if (!sourceMemberToken.equals(memberToken)) {
                        final PlannedShutdownNotification plannedShutdownNotification =
                                new PlannedShutdownNotificationImpl(new PlannedShutdownSignalImpl(sourceMemberToken, getGroupName(),
                                        GMSConstants.shutdownType.INSTANCE_SHUTDOWN, newOne));
                        for (final MembershipListener listener : listeners) {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.processPlannedShutdown(plannedShutdownNotification);
                                }
                            });
                        }
                    }
                }
            }

            // Each joined subgroup's listeners get a join carrying the new advertisement.
            if (joiningNewSubGroup) {
                for (String additional : joined) {
                    Set<MembershipListener> listeners = new HashSet<MembershipListener>();
                    if (membershipListeners.containsKey(additional)) {
                        listeners.addAll(membershipListeners.get(additional));
                    }
                    final JoinNotification joinNotification =
                        new JoinNotificationImpl(new JoinNotificationSignalImpl(sourceMemberToken,
                                getGroupName(), GMSConstants.startupType.INSTANCE_STARTUP,
                                null, newOne));

                    for (final MembershipListener listener : listeners) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.processJoin(joinNotification);
                            }
                        });
                    }
                }
            }
        }
        // Reached after each branch that did not return, including the update branch when its
        // additional subgroups changed.
        checkLeaderChange();
    }

    /**
     * Returns a new SubGMSImpl bound to this instance on every call; a null name fails with
     * NullPointerException.
     */
    @Override
    public JeusGMS getSubGMS(String subGroupName) {
        if (subGroupName == null) {
            throw new NullPointerException();
        }

        return new SubGMSImpl(this, subGroupName);
    }

    /**
     * Publishes a new advertisement with the same ID, name, tags and additional subgroups under the
     * new main subgroup. A failed update is only printed, not thrown, and the field keeps the new
     * value.
     */
    @Override
    public void changeSubGroup(String newSubGroup) {
        // Set before the update is attempted, so registration and deregistration compare against
        // the new subgroup even if publishing fails.
        subGroup = newSubGroup;
        SystemAdvertisement oldAdv = getSystemAdvertisementForMember(memberToken);
        SystemAdvertisementImpl newAdv = new SystemAdvertisementImpl();
        newAdv.setID(oldAdv.getID());
        newAdv.setName(oldAdv.getName());
        newAdv.setCustomTags(oldAdv.getCustomTags());
        newAdv.setSubGroup(subGroup);
        for (String group : oldAdv.getAdditionalSubGroups()) {
            newAdv.addAdditionalSubGroups(group);
        }

        try {
            ctx.getGroupCommunicationProvider().updateLocalSystemAdvertisement(newAdv);
        } catch (GMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a copy of this member's advertisement with one more additional subgroup; a null
     * name or one already listed publishes nothing, and a failed update is only printed.
     */
    private void addSubGroup(String toAdd) {
        SystemAdvertisement oldAdv = getSystemAdvertisementForMember(memberToken);
        SystemAdvertisementImpl newAdv = new SystemAdvertisementImpl();
        newAdv.setID(oldAdv.getID());
        newAdv.setName(oldAdv.getName());
        newAdv.setCustomTags(oldAdv.getCustomTags());
        newAdv.setSubGroup(oldAdv.getSubGroup());
        Set<String> additionalSubGroups = oldAdv.getAdditionalSubGroups();
        // add returns false when the name is already present, ending the method before any update.
        if (toAdd != null && additionalSubGroups.add(toAdd)) {
            for (String group : additionalSubGroups) {
                newAdv.addAdditionalSubGroups(group);
            }
        } else {
            return;
        }

        try {
            ctx.getGroupCommunicationProvider().updateLocalSystemAdvertisement(newAdv);
        } catch (GMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addSubGroup: publishes the advertisement without the given additional subgroup,
     * and nothing when the name is null or not listed.
     */
    private void removeSubGroup(String toRemove) {
        SystemAdvertisement oldAdv = getSystemAdvertisementForMember(memberToken);
        SystemAdvertisementImpl newAdv = new SystemAdvertisementImpl();
        newAdv.setID(oldAdv.getID());
        newAdv.setName(oldAdv.getName());
        newAdv.setCustomTags(oldAdv.getCustomTags());
        newAdv.setSubGroup(oldAdv.getSubGroup());
        Set<String> additionalSubGroups = oldAdv.getAdditionalSubGroups();
        if (toRemove != null && additionalSubGroups.remove(toRemove)) {
            for (String group : additionalSubGroups) {
                newAdv.addAdditionalSubGroups(group);
            }
        } else {
            return;
        }

        try {
            ctx.getGroupCommunicationProvider().updateLocalSystemAdvertisement(newAdv);
        } catch (GMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs, at two detail levels, the member view grouped by subgroup and the listeners registered
     * per subgroup; nothing before start.
     */
    private void dumpView() {
        if (!isStarted()) {
            return;
        }

        if (logger.isLoggable(_105_LEVEL)) {
            List<SystemAdvertisement> result = getSortedView();
            // Skips the view log when the sorted view equals the last one logged, so repeated
            // calls with an unchanged view log once.
            if (dumpCache != null && dumpCache.equals(result)) {
                return;
            }
            dumpCache = result;

            Map<String, List<String>> mapping = new HashMap<String, List<String>>();
            List<String> entire = new LinkedList<String>();
            for (SystemAdvertisement sysAdv : result) {
                String subGroup = sysAdv.getSubGroup();
                if (subGroup == null) {
                    subGroup = RESERVED_FOR_DEFAULT_GROUP;
                }

                // A LinkedHashSet lists a member once per subgroup, main first: a member with main
                // a and additional {a, b} appears once under a and once under b.
                Set<String> subGroups = new LinkedHashSet<String>();
                subGroups.add(subGroup);
                subGroups.addAll(sysAdv.getAdditionalSubGroups());
                for (String sg : subGroups) {
                    List<String> subList = mapping.get(sg);
                    if (subList == null) {
                        subList = new LinkedList<String>();
                        mapping.put(sg, subList);
                    }
                    subList.add(sysAdv.getName());
                }
                entire.add(sysAdv.getName());
            }
            StringBuilder sb = new StringBuilder();
            sb.append(_105_MSG_1).append("\n    ");
            sb.append(entire).append("\n\n");
            for (String subGroup : mapping.keySet()) {
                sb.append(_105_MSG_2).append(subGroup).append("\n    ");
                sb.append(mapping.get(subGroup)).append("\n");
            }
            logger.log(_105_LEVEL, _105, sb.toString());
        }
        if (logger.isLoggable(_106_LEVEL)) {
            StringBuilder sb = new StringBuilder();
            // Lists listener class names under each subgroup key, including the default key.
            for (String subGroup : membershipListeners.keySet()) {
                Set<MembershipListener> listeners = membershipListeners.get(subGroup);
                if (listeners != null) {
                    sb.append(_106_MSG_1).append(subGroup).append("\n    ");
                    for (MembershipListener listener : listeners) {
                        sb.append(listener.getClass().getCanonicalName()).append("\n    ");
                    }
                }
                sb.append("\n");
            }
            logger.log(_106_LEVEL, _106, sb.toString());
        }
    }

    /**
     * Builds the factory key: the plain component name for the default group, else component,
     * delimiter and subgroup, so one component gets separate message and recovery factories per
     * subgroup.
     */
    String compose(String componentName, String subGroupName) {
        return subGroupName == null ? componentName : componentName + COMPONENT_DELIM + subGroupName;
    }

    /**
     * Sorts the list the local view returns by start time, earliest first, and returns that same
     * list; members without a start time keep their relative order.
     */
    List<SystemAdvertisement> getSortedView() {
        List<SystemAdvertisement> view = ctx.getGroupCommunicationProvider().getClusterManager().getClusterViewManager().getLocalView().getView();
        Collections.sort(view, ADV_COMPARATOR);
        return view;
    }

    /**
     * Maps each subgroup name to its member names in start-time order; members without a main
     * subgroup go under the default key, and others are not listed there. A member appears under
     * its main subgroup and each additional one, so with A started before B and both in additional
     * b, b maps to [A, B].
     */
    Map<String, Set<String>> getSubView() {
        Map<String, Set<String>> mapping = new HashMap<String, Set<String>>();
        for (SystemAdvertisement sysAdv : getSortedView()) {
            String subGroup = sysAdv.getSubGroup();
            if (subGroup == null) {
                subGroup = RESERVED_FOR_DEFAULT_GROUP;
            }

            Set<String> subList = mapping.get(subGroup);
            if (subList == null) {
                subList = new LinkedHashSet<String>();
                mapping.put(subGroup, subList);
            }
            subList.add(sysAdv.getName());

            if (sysAdv.getAdditionalSubGroups() != null) {
                for (String addSubGroup : sysAdv.getAdditionalSubGroups()) {
                    subList = mapping.get(addSubGroup);
                    if (subList == null) {
                        subList = new LinkedHashSet<String>();
                        mapping.put(addSubGroup, subList);
                    }
                    subList.add(sysAdv.getName());
                }
            }
        }
        return mapping;
    }

    /**
     * Returns -1 for a null advertisement or one without a PROCESS_ID tag; otherwise parses the
     * tag as an int, so a tag of "1234" gives 1234.
     */
    public static int getPIDFromSystemAdvertisement(SystemAdvertisement systemAdvertisement) {
        String pid = null;
        if (systemAdvertisement != null) {
            try {
                pid = systemAdvertisement.getCustomTagValue(CustomTagNames.PROCESS_ID.toString());
            } catch (NoSuchFieldException ignore) {
            }
        }
        return pid == null ? -1 : Integer.valueOf(pid);
    }

    /**
     * Takes the first member of each subgroup in getSubView as its leader and compares with the
     * saved leaders. For each subgroup whose leader is new or different it logs a change or a
     * first leader and notifies that subgroup's fine-grained listeners; vanished subgroups are not
     * announced. Example: saved {a: M1}, now {a: M2, b: M3} notifies a's listeners of M2 and b's
     * of M3.
     */
    private void checkLeaderChange() {
        if (!isStarted()) {
            return;
        }
        final Map<String, Set<String>> mapping = getSubView();
        Map<String, String> newLeaders = new HashMap<String, String>();
        for (Map.Entry<String, Set<String>> entry : mapping.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                newLeaders.put(entry.getKey(), entry.getValue().iterator().next());
            }
        }
        synchronized (previousLeadersLock) {
            if (!previousLeaders.equals(newLeaders)) {
                for (Map.Entry<String, String> entry : newLeaders.entrySet()) {
                    // This local shadows the memberToken field, so the loopback test below uses
                    // this.memberToken for the local member.
                    final String memberToken = entry.getValue();
                    final String prev = previousLeaders.get(entry.getKey());
                    if (!memberToken.equals(prev)) {
                        final GroupLeadershipNotification groupLeadershipNotification =
                                new GroupLeadershipNotificationImpl(new GroupLeadershipNotificationSignalImpl(memberToken, groupName,
                                        getSystemAdvertisementForMember(memberToken)));
                        if (prev != null) {
                            if (logger.isLoggable(_102_LEVEL)) {
                                logger.log(_102_LEVEL, _102, entry.getKey(), prev, memberToken);
                            }

                        } else {
                            if (logger.isLoggable(_103_LEVEL)) {
                                logger.log(_103_LEVEL, _103, entry.getKey(), memberToken);
                            }
                        }

                        Set<MembershipListener> listeners = membershipListeners.get(entry.getKey());
                        if (listeners != null) {
                            for (final MembershipListener listener : listeners) {
                                if (listener instanceof FinegrainedMembershipListener &&
                                        !(listener.ignoreLoopback() && memberToken.equals(this.memberToken))) {
                                    executorService.execute(new Runnable() {
                                        public void run() {
                                            ((FinegrainedMembershipListener) listener).
                                                    processGroupLeadership(groupLeadershipNotification);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
            // Saved whole, so a subgroup that disappears and later returns is announced again as
            // having a new leader.
            previousLeaders = newLeaders;
        }
    }
}
