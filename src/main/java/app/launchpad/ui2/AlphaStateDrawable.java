/*
 * Dims a single drawable on press instead of swapping images: both state entries hold the same
 * drawable, and each state change sets pressedAlpha or normalAlpha, values in the 0 to 255 range
 * that setAlpha takes. When alwaysNormal is set, normalAlpha applies in every state.
 */
package app.launchpad.ui2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class AlphaStateDrawable extends StateListDrawable {
    public int pressedAlpha, normalAlpha;
    public boolean alwaysNormal;

    public AlphaStateDrawable(Drawable drawable, int pressedAlpha, int normalAlpha, boolean alwaysNormal) {
        super();

        this.pressedAlpha = pressedAlpha;
        this.normalAlpha = normalAlpha;
        this.alwaysNormal = alwaysNormal;

        int[] pressedState = {android.R.attr.state_pressed};
        int[] normalState = {};
        addState(pressedState, drawable);
        // The empty state set matches any state, so it must come after the pressed entry, or that
        // entry would never be picked.
        addState(normalState, drawable);
    }

    /**
     * Reporting itself as stateful makes views send state changes, so onStateChange runs.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean pressed = false;
        if (!alwaysNormal) {
            for (int state : stateSet) {
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                    break;
                }
            }
        }

        this.setAlpha(pressed ? pressedAlpha : normalAlpha);

        return super.onStateChange(stateSet);
    }
}
