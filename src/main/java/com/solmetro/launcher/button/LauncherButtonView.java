package com.solmetro.launcher.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.bis.security.model.RiskLevel;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;

/**
 * Wraps an ImageButton and a security badge. Click and touch listeners are handed to the inner
 * button, and the spoken description follows whether the badge is showing.
 */
public class LauncherButtonView extends FrameLayout implements LauncherButtonViewModel.LauncherButtonViewListener {


    /******************** Applying of view data from model to view elements **************************/

    private void setupContentDescription(RiskLevel riskLevel) {
        // The badge counts as showing only while both scale factors are above zero, so a badge
        // scaled to zero is not announced.
        String contentDescription;
        // The security status is only announced while the badge is shown (scaled above zero)
        if (riskLevel != RiskLevel.NONE
                && bisBadge.badgeImageView.getScaleX() > 0.0F && bisBadge.badgeImageView.getScaleY() > 0.0F) {
            contentDescription = getContext().getString(R.string.accessibility_launchpad_button_with_security_status, riskLevel.getLabel());
        } else {
            contentDescription = getContext().getString(R.string.accessibility_launchpad_button);
        }
        button.setContentDescription(contentDescription);
    }

    /************************************** View model ***********************************************/

    public LauncherButtonViewModel model;

    /**
     * Registers this view as the model's listener so later alpha changes reach it. A null model is
     * stored but nothing is applied.
     */
    public void setModel(LauncherButtonViewModel model) {
        this.model = model;
        if (model != null) {
            this.model.listener = this;
            setAlpha(this.model.getButtonAlpha());
            setupContentDescription(this.model.securityStatus);
        }
    }

    // View model's callback

    public void onSecurityStatusChanged(RiskLevel riskLevel) {
        setupContentDescription(riskLevel);
    }

    /**
     * Static entry point used by the badge visibility listener.
     */
    public static void applySecurityStatus(LauncherButtonView view, RiskLevel riskLevel) {
        view.setupContentDescription(riskLevel);
    }

    /***************************** Wrapping of default constructors ********************************/

    public LauncherButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final int DEFAULT_VALUE = 0x00000000;

    /********************************* Views *******************************************************/

    public ImageButton button;
    public BisSecurityBadgeView bisBadge;

    /**
     * @return the security badge shown on this button
     */
    public BisSecurityBadgeView getBisBadge() {
        return bisBadge;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The button and badge exist only after inflation, so the setters below must not run
        // before this.
        bisBadge =  findViewById(R.id.bisBadgeContainer);
        button = findViewById(R.id.launchpadButton);
        bisBadge.setOnBadgeVisibilityListener(new BadgeVisibilityHandler());
    }

    /**
     * The description depends on the badge's scale, so the badge re-applies the security status
     * of this outer view whenever it shows or hides.
     */
    public class BadgeVisibilityHandler implements BisSecurityBadgeView.BadgeVisibilityListener {
        public LauncherButtonView getOuterView() {
            return LauncherButtonView.this;
        }
    }


    /**
     * Sets the drawable as the content of this button.
     */
    public void setButtonImageDrawable(Drawable drawable) {
        button.setImageDrawable(drawable);
    }

    /**
     * Sets a drawable as the content of this button.
     */
    public void setButtonImageDrawable(StateListDrawable drawable) {
        button.setImageDrawable(drawable);
    }

    /**
     * Sets a drawable as the content of this button.
     */
    public void setButtonImageResource(int drawable) {
        button.setImageResource(drawable);
    }

    /**
     * Register a callback to be invoked when the button is clicked.
     *
     * @param listener The {@link OnClickListener}
     *                 to attach to the button.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the inner button, never to this layout, so only touches that reach
        // the button fire it.
        button.setOnClickListener(listener);
    }

    /**
     * Register a callback to be invoked when a touch event is sent to the button.
     *
     * @param listener the touch listener to attach to the button
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        button.setOnTouchListener(listener);
    }
}
