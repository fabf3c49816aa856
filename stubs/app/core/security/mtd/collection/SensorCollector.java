// Stand-in for the container SDK's threat-defence sensors.
package app.core.security.mtd.collection;

public interface SensorCollector {
    void collect();
}
