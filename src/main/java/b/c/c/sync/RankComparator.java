/*
 * Sorts launcher items by ascending rank from a Ranking; ranks 2 and 5 compare as -3, which puts
 * the first item ahead.
 */
package b.c.c.sync;

import app.launcher.section.LauncherItem;

import java.util.Comparator;

public class RankComparator implements Comparator {
    public Ranking ranking;

    @Override
    public int compare(Object o1, Object o2) {
        LauncherItem a = (LauncherItem) o1;
        LauncherItem b = (LauncherItem) o2;
        return this.ranking.rankOf(a).intValue() - this.ranking.rankOf(b).intValue();
    }

    public RankComparator(Ranking ranking) {
        this.ranking = ranking;
    }
}
