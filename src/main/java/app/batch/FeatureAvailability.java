/*
 * AvailabilityCheck implementation that adds no state or behaviour.
 */
package app.batch;

public class FeatureAvailability implements AvailabilityCheck {
}
