/*
 * Returns a new list, in input order, of the LaunchItems whose section is the configured one; a
 * null section returns the input collection itself.
 */
package app.launchpad.filter;

import app.launchpad.model.LaunchItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SectionFilter implements Filter<LaunchItem> {
    public final ListSection section;

    public SectionFilter(ListSection section) {
        this.section = section;
    }

    @Override
    public Collection<LaunchItem> filter(Collection<LaunchItem> input) {
        if (null == section)
            return input;

        List<LaunchItem> filtered = new ArrayList<>();
        for (LaunchItem item : input) {
            // Items with a null section never match a non-null filter section.
            if (section == item.section) {
                filtered.add(item);
            }
        }

        return filtered;
    }
}
