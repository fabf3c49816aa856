package app.shared.services;

/**
 * Marker service that the Application registers in ServiceLocator.
 */
public class CommonServices {
}
