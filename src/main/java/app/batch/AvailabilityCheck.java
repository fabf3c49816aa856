package app.batch;

/** Feature availability; the Application registers one in ServiceLocator. */
public interface AvailabilityCheck {
}
