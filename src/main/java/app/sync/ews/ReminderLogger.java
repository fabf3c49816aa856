package app.sync.ews;

/**
 * Log source for task reminder adjustments.
 */
public class ReminderLogger {}
