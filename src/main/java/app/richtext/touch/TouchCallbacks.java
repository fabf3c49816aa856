/*
 * Callbacks for a touch action: a check, the action itself and a dismissal.
 */
package app.richtext.touch;

public interface TouchCallbacks {

    boolean canHandle();

    void onAction();

    void onDismiss();

    interface ActionCallback {
        void run();
    }
}
