/*
 * Accepts only activities currently held in a list of weak references, so the list itself does not
 * keep those activities alive.
 */
package app.filter;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityTracker implements ActivityFilter {

    public List<WeakReference<Activity>> activities = new LinkedList<>();

    public static ActivityTracker instance;

    /**
     * Cleared references met before a match are removed during the scan. The scan stops at the
     * first entry equal to a, so cleared entries after it remain.
     */
    @Override
    public boolean accepts(Activity a) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        boolean result = false;
        while (iterator.hasNext()){
            WeakReference<Activity> reference = iterator.next();
            Activity aInList = reference.get();
            if(aInList == null){
                // Remove empty ref from list
                iterator.remove();
            } else if(aInList.equals(a)){
                result = true;
                break;
            }
        }
        return result;
    }

}
