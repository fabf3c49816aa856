/*
 * Orders endpoints by ascending priority value, so lower numbers sort first.
 */
package app.gems;

import java.util.Comparator;

/**
 * Comparator for priority
 *
 */
public class PriorityComparator implements Comparator<ServerEndpoint> {

    @Override
    public int compare(ServerEndpoint e1, ServerEndpoint e2) {
        return e1.priority - e2.priority;
    }
}
