/*
 * Empty type with no methods; MarkerManager implements it.
 */
package b.c.c.marker;

public interface MarkerCallback {
}
