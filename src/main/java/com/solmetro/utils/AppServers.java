/*
 * Keeps the process-wide list of application servers, ordered by priority group and shuffled
 * within each group, and reshuffles that list on a timer. applyConfig rereads policy defaults
 * through loadConfig and rebuilds the priority groups from the config's "appServers" entry. If the
 * groups or the reshuffle period changed, it rebalances, reschedules the timer task and sends a
 * local broadcast. getServers and isReady wait up to 30 seconds on readyLatch, then read under the
 * instance monitor. The timer task runs on the Handler and moves the work to an AsyncTask, guarded
 * by a one-permit semaphore.
 */
package com.solmetro.utils;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.gcs2.AppLog;

import com.solmetro.gd.GDAppServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AppServers {

    /**
     * Set in loadConfig from the SSL-checking policy and returned by isReady.
     */
    public boolean ready;

    public Handler handler;

    /**
     * The delay between timed rebalances. applyConfig compares it before and after loading to
     * decide whether to reshuffle.
     */
    public long reshufflePeriodMillis;

    public long quarantinePeriodMillis;

    /**
     * Groups in ascending priority order, each holding the servers of one priority, rebuilt by
     * updateServerGroups.
     */
    public final List<List<GDAppServer>> serverPriorityGroups;

    /**
     * The flat list handed out by getServers: the groups concatenated in priority order, each
     * group shuffled, rebuilt by rebalance.
     */
    public final List<GDAppServer> servers;

    /**
     * Starts at a count of 1, and getServers and isReady wait on it for up to 30 seconds.
     */
    public final CountDownLatch readyLatch;

    /**
     * While this is true, loadConfig skips the policy reads. applyConfig resets it so every apply
     * rereads the policies.
     */
    public boolean configured;

    public LocalBroadcastManager broadcastManager;

    /**
     * While this is null, broadcastUpdate sends nothing.
     */
    public String broadcastAction;

    /**
     * A single permit that lets only one background rebalance run at a time. The timer task takes
     * it with tryAcquire, and the background job releases it when done.
     */
    public final Semaphore rebalanceLock;

    public String defaultServer;

    public Integer defaultPort;

    public String defaultScheme;

    public final Runnable rebalanceTask;

    public static final AppServers instance;

    /**
     * The intent carries no extras, so receivers have to call getServers to see the new list.
     */
    public final void broadcastUpdate() {
        if (this.broadcastAction == null) {
            return;
        } else {
            final Intent intent = new Intent(this.broadcastAction);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    public synchronized void applyConfig(Map<String, Object> applicationConfig) {
        // Cleared first so the following loadConfig rereads every policy instead of keeping
        // earlier values.
        this.configured = false;
        // The old periods are captured before loadConfig overwrites them.
        final long oldReshufflePeriod = this.reshufflePeriodMillis;
        final long oldQuarantinePeriod = this.quarantinePeriodMillis;
        this.loadConfig();
        boolean serversUpdated = this.updateServerGroups(applicationConfig);
        boolean reshuffleChanged = oldReshufflePeriod != this.reshufflePeriodMillis;
        boolean quarantineChanged =  oldQuarantinePeriod != this.quarantinePeriodMillis;
        // Example: the reshuffle period changes from 60 to 30 minutes with the same servers, so it
        // reshuffles, reschedules and broadcasts. If only the quarantine period changed, it only
        // broadcasts and the current order stays.
        if (serversUpdated || reshuffleChanged) {
            this.rebalance();
            this.scheduleRebalance();
            this.broadcastUpdate();
        } else if (quarantineChanged) {

            this.broadcastUpdate();

        }

    }

    /**
     * Returns new GDAppServer copies, so callers cannot change the internal entries. It returns an
     * empty list when the latch is not released within 30 seconds or the wait is interrupted.
     */
    public List<GDAppServer> getServers() {
        if (!this.awaitReady()) {
            AppLog.logVerboseMessage(this, "libgcs", "GDAppServer list not ready, returning empty list");
            return Collections.emptyList();
        } else {
            // Holding the monitor keeps a concurrent synchronized rebalance from clearing the list
            // partway through the copy.
            synchronized (this) {
                final ArrayList result = new ArrayList(this.servers.size());
                for (GDAppServer appServer : this.servers) {
                    result.add(new GDAppServer(appServer.server, appServer.port, appServer.priority));
                }
                return result;
            }
        }
    }

    /**
     * The port defaults to 443 when its policy is unset. Periods given in minutes are converted to
     * milliseconds, for example 15 becomes 900000, and an unset period falls back to the
     * Application defaults.
     */
    public final void loadConfig() {
        synchronized (this) {

            if (!configured) {
                final Integer defaultServerPort = Application.getPolicyInteger("connectivityDefaultServerPort");
                int defaultTcpPort = defaultServerPort != null ? defaultServerPort : 443;
                this.defaultPort = defaultTcpPort;
                this.defaultServer = "appserver.example";
                this.defaultScheme = "https";
                final Integer reshufflePeriod = Application.getPolicyInteger("connectivityServerListReshufflePeriodInMinutes");
                this.reshufflePeriodMillis = reshufflePeriod==null ? Application.defaultIntervalMillis : TimeUnit.MINUTES.toMillis((long)reshufflePeriod);

                final Integer quarantinePeriod = Application.getPolicyInteger("connectivityServerListQuarantinePeriodInMinutes");
                this.quarantinePeriodMillis = quarantinePeriod == null ?
                        Application.defaultTimeoutMillis : TimeUnit.MINUTES.toMillis((long)quarantinePeriod);

                // The ready flag takes the SSL-checking-disabled policy value on every fresh load.
                this.ready = Application.isSslCheckingDisabled();
                this.configured = true;
            }
        }
    }

    /**
     * Rebuilds the groups from config and returns whether they differ from the previous groups. A
     * fallback group holding only the default server at priority 1 is used when the config is
     * null, has no "appServers" entry, holds something other than a List, or yields no GDAppServer
     * entries.
     */
    public final boolean updateServerGroups(Map<String, Object> applicationConfig) {
        // Only the outer list is copied. The inner group lists are the same objects, which is
        // enough because only the outer list is cleared here.
        final ArrayList previousGroups = new ArrayList(this.serverPriorityGroups);
        this.serverPriorityGroups.clear();
        GDAppServer defaultServer = new GDAppServer(this.defaultServer, this.defaultPort, 1);
        final ArrayList singleton = new ArrayList(1);
        singleton.add(defaultServer);

        if (applicationConfig != null) {
            final Object appServers = applicationConfig.get("appServers");
            if (appServers != null) {
                boolean instanceOf = appServers instanceof List;
                if (instanceOf) {
                    ArrayList<GDAppServer> initialServers = new ArrayList();

                    // Elements that are not GDAppServer, including null, are logged and skipped.
                    for (Object s : (List) appServers) {
                        if (s instanceof GDAppServer) {
                            initialServers.add((GDAppServer) s);
                        } else {
                            AppLog.emit(12, "libgcs", this, AppLog.formatMessage("Unexpected object type. Expected %s, actual %s", new Object[]{GDAppServer.class.getName(), s == null ? "null" : s.getClass().getName()}), (Throwable) null);
                        }
                    }

                    // Sorts by ascending priority. Collections.sort is stable, so servers with
                    // equal priority keep their config order.
                    Collections.sort(initialServers, new Comparator<GDAppServer>() {
                        public int compare(GDAppServer lhs, GDAppServer rhs) {
                            return lhs.priority - rhs.priority;
                        }
                    });

                    // Group the sorted servers by priority
                    final ArrayList groups = new ArrayList(3);
                    // Example: priorities 2, 1, 2, 3 sort to 1, 2, 2, 3 and form the groups [1],
                    // [2, 2], [3]. A group is closed whenever the priority changes.
                    List group = new ArrayList();
                    int lastPriority = -1;
                    for (GDAppServer s : initialServers) {
                        if (s.priority != lastPriority) {
                            if (!group.isEmpty()) {
                                groups.add(group);
                                group = new ArrayList();
                            }
                            lastPriority = s.priority;

                        }
                        group.add(s);
                    }
                    if (!group.isEmpty()) {
                        groups.add(group);
                    }


                    // Reached when every element was filtered out, which leaves the fallback group
                    // in use.
                    if (groups.isEmpty()) {
                        groups.add(singleton);
                    }
                    final Iterator groupsIterator = groups.iterator();

                    while (groupsIterator.hasNext()) {
                        final List g = (List) groupsIterator.next();
                        this.serverPriorityGroups.add(g);
                    }
                } else {
                    AppLog.logVerboseFormat(this, "libgcs", "no app servers of unexpected type %s", appServers.getClass().getName());
                    this.serverPriorityGroups.add(singleton);
                }
            } else {
                AppLog.logVerboseMessage(this, "libgcs", "no app servers configured");
                this.serverPriorityGroups.add(singleton);
            }
        } else {
            AppLog.logVerboseMessage(this, "libgcs", "no app servers configured");
            this.serverPriorityGroups.add(singleton);
        }

        // Compare the new groups with the previous ones
            final Iterator oldGroupIterator = previousGroups.iterator();
            // Walks the old and new groups in lockstep and compares servers pair by pair on host,
            // port and priority. The first mismatch, or a pair of groups with different sizes,
            // returns true. Example: old [[a:443 p1]] against new [[a:443 p1], [b:443 p2]] matches
            // pair by pair, but the new side has a group left over, so the result is true.
            final Iterator newGroupIterator = this.serverPriorityGroups.iterator();
        boolean iteratorChanged = false;
            while (oldGroupIterator.hasNext()&& newGroupIterator.hasNext()) {
                final List oldGroup = (List)oldGroupIterator.next();
                final Iterator oldServerIterator = oldGroup.iterator();

                final List newGroup = (List)newGroupIterator.next();
                final Iterator newServerIterator = newGroup.iterator();
                while(oldServerIterator.hasNext()&&newServerIterator.hasNext()) {
                    GDAppServer oldServer = (GDAppServer)oldServerIterator.next();
                    GDAppServer newServer = (GDAppServer)newServerIterator.next();
                    // Intrinsics.areEqual compares the host names with null-safe equality.
                    iteratorChanged =!Intrinsics.areEqual(oldServer.server, newServer.server)
                            || oldServer.port != newServer.port
                            || oldServer.priority != newServer.priority;

                    if (iteratorChanged) {
                        return true;
                    }
                }

                if (oldServerIterator.hasNext() || newServerIterator.hasNext()) {
                    iteratorChanged = true;
                    return true;
                }
            }

        // Leftover groups on either side mean the group counts differ. When both sides are
        // exhausted, iteratorChanged is still false because any mismatch already returned.
        if(!oldGroupIterator.hasNext() && !newGroupIterator.hasNext()) {
                return iteratorChanged;
            } else {
                return true;
            }
    }

    /**
     * Returns false without reading the flag when the latch wait times out or is interrupted.
     */
    public boolean isReady() {
        if (!this.awaitReady()) {
            AppLog.logVerboseMessage(this, "libgcs", "GDAppServer list not ready, returning false");
            return false;
        } else {
            synchronized (this) {
                return this.ready;
            }
        }
    }

    /**
     * Returns true once the latch reaches zero within 30 seconds, and false on timeout or
     * interruption.
     */
    public final boolean awaitReady() {
        try {
            return readyLatch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

            AppLog.logVerboseWithThrowable(this, "libgcs", "Unexpected", e);
            return false;
        }
    }

    /**
     * Clears the flat list and appends a shuffled copy of each group in priority order, so every
     * server in an earlier group comes before any server in a later one. The stored groups keep
     * their order. The log shows each group's unshuffled order.
     */
    public synchronized void rebalance() {
        AppLog.logErrorMessage(this, "libgcs", "Rebalancing appservers:");
        this.servers.clear();

        final Iterator serverGroupsIterator = this.serverPriorityGroups.iterator();

        while (serverGroupsIterator.hasNext()) {
            final List group = (List) serverGroupsIterator.next();
            ArrayList newGroup = new ArrayList(group);
            Collections.shuffle(newGroup);
            this.servers.addAll(newGroup);
            Iterator groupIterator = group.iterator();

            while (groupIterator.hasNext()) {
                final GDAppServer s = (GDAppServer) groupIterator.next();
                AppLog.logErrorFormat(this, "libgcs", "  Priority:%d,server:%s,port:%d", s.priority, s.server, s.port);

            }
        }
    }

    /**
     * Removing any pending task before posting keeps at most one rebalance queued on this handler.
     */
    public void scheduleRebalance() {
        Handler handler = this.handler;
        Runnable rebalanceTask = this.rebalanceTask;
        handler.removeCallbacks(rebalanceTask);
        handler.postDelayed(rebalanceTask, this.reshufflePeriodMillis);
        // Integer division: 900000 ms is logged as "Next rebalancing in 900s".
        long delay = this.reshufflePeriodMillis / TimeUnit.SECONDS.toMillis(1L);
        final String message = "Next rebalancing in " + delay + "s";
        AppLog.logWarningMessage(this, "libgcs", message);
    }

    static {
        // The shared instance is created when the class loads.
        instance = new AppServers();
    }

    public AppServers() {
        this.serverPriorityGroups = new ArrayList();
        this.servers = new ArrayList();
        this.readyLatch = new CountDownLatch(1);
        this.configured = false;
        this.rebalanceLock = new Semaphore(1);
        // Runs on the handler's thread. If a background rebalance still holds the permit, it only
        // reschedules. Otherwise the background job rebalances, reschedules itself, broadcasts and
        // then releases the permit, which keeps the cycle going every period.
        this.rebalanceTask = new Runnable() {
            public void run() {
                boolean acquired = AppServers.this.rebalanceLock.tryAcquire();
                if (acquired) {
                    AsyncTask task = new AsyncTask<Void, Void, Void>() {
                        public Void doInBackground(Void... params) {
                            AppServers.this.rebalance();
                            AppServers.this.scheduleRebalance();
                            AppServers.this.broadcastUpdate();
                            AppServers.this.rebalanceLock.release();
                            return null;
                        }
                    };
                    Void[] params = {};
                    task.execute(params);
                } else {
                    AppServers.this.scheduleRebalance();
                }
            }
        };
    }
}
