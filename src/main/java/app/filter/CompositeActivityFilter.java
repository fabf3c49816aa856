/*
 * Combines filters with logical OR, asking each one in list order and stopping at the first that
 * accepts. With no filters, every activity is rejected.
 */
package app.filter;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompositeActivityFilter implements ActivityFilter {
    public List<ActivityFilter> filters;

    public CompositeActivityFilter(ActivityFilter... filters) {
        this.filters = new LinkedList<>();
        this.filters.addAll(Arrays.asList(filters));
    }

    @Override
    public boolean accepts(Activity a) {
        for (ActivityFilter af : filters) {
            if (af.accepts(a)) {
                return true;
            }
        }
        return false;
    }
}
