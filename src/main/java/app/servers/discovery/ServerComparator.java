/*
 * Orders servers by host name ignoring case, then by ascending port; priority is not compared, so
 * two servers differing only in priority compare as equal.
 */
package app.servers.discovery;

import com.solmetro.gd.GDAppServer;

import java.util.Comparator;

public final class ServerComparator implements Comparator {

    @Override
    public int compare(final Object o1, final Object o2) {
        GDAppServer srv1 = (GDAppServer) o1;
        GDAppServer srv2 = (GDAppServer) o2;
        int rtn = srv1.server.compareToIgnoreCase(srv2.server);
        if (rtn == 0) {
            rtn = srv1.port - srv2.port;
        }
        return rtn;
    }
}
