package b.a.drawer;

/**
 * Marker interface for drawer sections
 */
public interface DrawerSection {
}
