/*
 * Returns a new list, in input order, of the LaunchItems whose app label starts with query,
 * ignoring case.
 */
package app.launchpad.filter;

import app.launchpad.model.LaunchItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextFilter implements Filter<LaunchItem> {
    public String query = "";

    @Override
    public Collection<LaunchItem> filter(Collection<LaunchItem> input) {
        List<LaunchItem> filtered = new ArrayList<>();
        for (LaunchItem item : input) {
            // With query "ph", the label "Phone" matches and "Camera" does not.
            if (item.app.label.toLowerCase().startsWith(query.toLowerCase())) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
