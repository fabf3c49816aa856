/*
 * Empty type with no methods; MarkerService implements it.
 */
package b.c.c.marker;

public interface MarkerHost {
}
