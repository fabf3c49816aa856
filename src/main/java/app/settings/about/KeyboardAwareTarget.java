package app.settings.about;

/**
 * Holds the last known keyboard visibility
 *
 */
public abstract class KeyboardAwareTarget
{
    /**
     * Starts false, so the first layout that detects a keyboard triggers an update.
     */
    public boolean keyboardVisible;
}
