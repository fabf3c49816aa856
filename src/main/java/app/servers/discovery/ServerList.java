/*
 * Holds servers in a TreeMap keyed by priority, so iteration runs from the lowest priority number
 * up, and each bucket holds no duplicate entries. Most methods synchronize on the instance.
 * addEntry does not, so callers hold the lock themselves, as add, the copy constructor and
 * getServersFromPolicy do. Copies and snapshots build new GemsServer objects, and equality and
 * hash depend only on the bucket contents.
 */
package app.servers.discovery;

import android.annotation.SuppressLint;
import android.text.TextUtils;


import com.solmetro.gd.GDAppServer;

import org.apache.commons.lang3.StringUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressLint("TrulyRandom")
public class ServerList {

    public static SecureRandom random = new SecureRandom();
    public final SortedMap<Integer, ArrayList<GemsServer>> serversByPriority = new TreeMap<>();
    /**
     * Set by ServerDiscovery to the app-config servers; it is read when parsing policy specs to
     * look up priorities.
     */
    public List<GDAppServer> serversFromConfiguration;

    public synchronized void add(GDAppServer toAdd) {
        if (toAdd != null) {
            addEntry(new GemsServer(toAdd.server, toAdd.port, toAdd.priority));
        }
    }

    /**
     * Duplicates are detected with list.contains, so the check depends on GemsServer equality. The
     * same server added at two priorities is stored in both buckets.
     */
    public final void addEntry(GemsServer entry) {
        ArrayList<GemsServer> list = serversByPriority.get(entry.priority);
        if (list == null) {
            list = new ArrayList<>();
            serversByPriority.put(entry.priority, list);
        }
        if (!list.contains(entry)) {
            list.add(entry);
        }
    }

    /**
     * Returns copies in ascending priority order, so callers may change them without altering this
     * list.
     */
    public synchronized Collection<GemsServer> snapshot() {
        ArrayList<GemsServer> list = new ArrayList<>();
        for (ArrayList<GemsServer> servers : serversByPriority.values()) {
            for (GemsServer server : servers) {
                list.add(new GemsServer(server));
            }
        }
        return list;
    }

    /**
     * Scans buckets in ascending priority order and returns the first hit. Exact mode needs a
     * case-insensitive name match and an equal port. Loose mode ignores the port and matches when
     * serverName contains the entry name; for example "gw.h1" matches entry "h1".
     */
    public final synchronized GemsServer findServer(String serverName, int port, boolean mustBeExactMatch) {
        if (StringUtils.isBlank(serverName)) {
            return null;
        }
        if (isEmpty()) {
            return null;
        }
        for (Integer priority : serversByPriority.keySet()) {
            for (GemsServer entry : serversByPriority.get(priority)) {
                if (entry == null) {
                    continue;
                }
                if (mustBeExactMatch) {
                    if (serverName.equalsIgnoreCase(entry.server) && port == entry.port) {
                        return entry;
                    }
                } else {
                    if (serverName.toLowerCase().contains(entry.server.toLowerCase())) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    public synchronized boolean isEmpty() {
        return serversByPriority.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ServerList) && serversByPriority.equals(((ServerList) obj).serversByPriority);
    }

    @Override
    public int hashCode() {
        return serversByPriority.hashCode();
    }

    /**
     * The containment test is case-sensitive, and an empty bucket is removed through the iterator
     * so that isEmpty stays accurate. Removing with key "h1,h2" drops entries named "h1", "h2" or
     * "h".
     */
    public synchronized boolean removeServersIn(String listKey) { // Removes from list any servers whose name listKey contains
        if (TextUtils.isEmpty(listKey)) {
            return false;
        }
        if (isEmpty()) {
            return false;
        }
        boolean removed = false;
        Iterator<Integer> itrPri = serversByPriority.keySet().iterator();
        while (itrPri.hasNext()) {
            Integer prio = itrPri.next();
            ArrayList<GemsServer> list = serversByPriority.get(prio);
            // Iterating backwards keeps the indexes of unvisited entries valid while items are
            // removed.
            for (int ix = list.size() - 1; ix >= 0; ix--) {
                GDAppServer s = list.get(ix);
                if ((s != null) && listKey.contains(s.server)) {
                    list.remove(s);
                    removed = true;
                }
            }
            if (list.isEmpty()) {
                itrPri.remove();
            }
        }
        return removed;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "ServerList is empty!";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer prio : serversByPriority.keySet()) {
            for (GemsServer s : serversByPriority.get(prio)) {
                if (s == null) {
                    continue;
                }
                sb.append(s).append(", ");
            }
        }
        int pos = sb.length();
        int comma = sb.lastIndexOf(", ");
        // Deletes only the comma of the trailing separator, so "a, b, " becomes "a, b " with a
        // trailing space.
        if (comma == pos - 2) {
            sb.delete(pos - 2, pos - 1);
        }
        return sb.toString();
    }

    public ServerList() {
    }

    /**
     * Each entry is rebuilt as a new GemsServer. The source list is read without taking its lock.
     */
    public ServerList(ServerList serverList) {
        this();
        for (Integer key : serverList.serversByPriority.keySet()) {
            for (GemsServer server : serverList.serversByPriority.get(key)) {
                GemsServer tmpServer = new GemsServer(server);
                synchronized (this) {
                    addEntry(tmpServer);
                }
            }
        }
    }

    /**
     * Null elements are skipped, and each GDAppServer is converted to a GemsServer with the same
     * server, port and priority.
     */
    public ServerList(List<GDAppServer> list) {
        this();
        for (GDAppServer s : list) {
            if (s != null) {
                add(s);
            }
        }
    }
}
