/*
 * Image view that wraps its background and image drawables in a StateAlphaDrawable, a one-layer
 * LayerDrawable whose alpha follows the view state. A pressed state selects the enabledAlpha
 * resource value, and any other state selects disabledAlpha. Both values are read from integer
 * resources when the wrapper is built.
 */
package com.solmetro.launcher.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.solmetro.launcher.R;

public class LaunchpadImageView extends AppCompatImageView {
    public LaunchpadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchpadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(Drawable background) {
        super.setBackground(new StateAlphaDrawable(background));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(new StateAlphaDrawable(background));
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(new StateAlphaDrawable(drawable));
    }

    public class StateAlphaDrawable extends LayerDrawable {
        public int disabledAlpha = 255;
        public int enabledAlpha = 255;

        public StateAlphaDrawable(Drawable drawable) {
            super(new Drawable[] { drawable });
            final Resources resources = getResources();
            disabledAlpha = resources.getInteger(R.integer.nav_bar_icon_disable_alpha);
            enabledAlpha = resources.getInteger(R.integer.nav_bar_icon_enabled_alpha);
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful makes the view pass every state change to onStateChange.
            return true;
        }

        @Override
        public boolean onStateChange(int[] state) {
            boolean enabled = false;
            // The state array may list several attributes, and state_pressed anywhere in it
            // selects the enabled alpha.
            for (int st : state) {
                if (st == android.R.attr.state_pressed) {
                    enabled = true;
                }
            }
            // Mutating first keeps the alpha change from reaching other drawables that share the
            // same constant state.
            mutate();

            // Any color filter is dropped on every state change, so only the alpha reflects the
            // state.
            setColorFilter(null);

            setAlpha(enabled ? enabledAlpha : disabledAlpha);
            invalidateSelf();

            // The layer's own state handling still runs after the alpha is applied.
            return super.onStateChange(state);
        }
    }
}
