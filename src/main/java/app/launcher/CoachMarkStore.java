/*
 * Keeps the set of coachmark ids the user has seen, loaded lazily from LauncherConfig under the
 * coachMarksSeen key and written back through saveCoachMarks.
 */
package app.launcher;

import launcher.util.LauncherLog;

import java.util.HashSet;

public class CoachMarkStore {
    public static HashSet<Integer> seenCoachMarks;

    public static void saveCoachMarks() {
        if (seenCoachMarks != null && !LauncherConfig.config.putList("coachMarksSeen", seenCoachMarks)) {
            LauncherLog.logErrorTagged(CoachMarkStore.class, "LAUNCHER_LIB", "Can't save coach marks");
        }
    }

    public static HashSet<Integer> loadCoachMarks() {
        if (seenCoachMarks == null) {
            seenCoachMarks = LauncherConfig.config.getIntegerSet("coachMarksSeen");
            // If loading returns null, an empty set replaces it and is saved at once, so later
            // calls get a non-null set.
            if (seenCoachMarks == null) {
                LauncherLog.logErrorTagged(CoachMarkStore.class, "LAUNCHER_LIB", "Can't load coach marks, resetting");
                synchronized (CoachMarkStore.class) {
                    seenCoachMarks = new HashSet<>();
                    saveCoachMarks();
                }
            }
        }
        return seenCoachMarks;
    }

    /**
     * Static synchronized locks on the class, the same lock CoachMarkClickListener holds while
     * adding and saving.
     */
    public static synchronized boolean shouldShowCoachMark(int coachMarkId) {
        return !loadCoachMarks().contains(coachMarkId);
    }
}
