package b.a.drawer;

/**
 * Marker interface for drawer entries
 */
public interface DrawerMarker {
}
