package app.tags.adapter.drawable;

/**
 * Interface for notifying about a checked state change.
 */
public interface CheckedChangeListener {

    /**
     * Called with the new state after the checked state changes.
     */
    void onToggled(boolean isChecked);
}
