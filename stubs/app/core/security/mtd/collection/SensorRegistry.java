// Stand-in for the container SDK's threat-defence sensors: none is registered here.
package app.core.security.mtd.collection;

import android.util.SparseArray;

public final class SensorRegistry {
    public static final SparseArray<SensorCollector> sensors = new SparseArray<>();
}
