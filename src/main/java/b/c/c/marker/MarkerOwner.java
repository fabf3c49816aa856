/*
 * Empty type; MarkerService stores one and casts it to PersonalizationService.
 */
package b.c.c.marker;

public interface MarkerOwner {
}
