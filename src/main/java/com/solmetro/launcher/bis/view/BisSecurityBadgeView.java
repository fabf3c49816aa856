/*
 * Shows a badge image and a coloured oval for a risk level, mirroring a BisSecurityBadgeViewModel
 * bound through setModel. Once bound, the model writes its level, scale and alpha straight into
 * the two image views, and after every layout pass or scale change the view re-applies the
 * security state of the launcher button that owns it. The image views come from onFinishInflate,
 * so setModel has to run after inflation.
 */
package com.solmetro.launcher.bis.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.bis.security.model.RiskLevel;
import launcher.util.LauncherLog;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.button.LauncherButtonViewModel;

public class BisSecurityBadgeView extends FrameLayout implements BisSecurityBadgeViewModel.ModelListener
{
    // ImageViews for the security badge and oval
    // Used by BisSecurityBadgeViewModel behavior
    @NonNull
    public ImageView badgeImageView;
    @NonNull
    public ImageView ovalImageView;
    @NonNull
    public BisSecurityBadgeViewModel model;

    /**
     * Set by the owning launcher button; refreshButton casts it to
     * LauncherButtonView.BadgeVisibilityHandler to reach that button.
     */
    public BadgeVisibilityListener visibilityListener;

    public BisSecurityBadgeView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }


    public BisSecurityBadgeView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public BisSecurityBadgeViewModel getModel()
    {
        return model;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        badgeImageView = findViewById(R.id.bisBadgeIV);
        ovalImageView = findViewById(R.id.bisOvalIV);
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Re-applying after each layout keeps the owning button's security state in step with the
        // badge's new size and position.
        refreshButton();
    }

    public void setOnBadgeVisibilityListener(final BadgeVisibilityListener visibilityListener)
    {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Does nothing when no visibility listener is set or the owning button has no model yet.
     */
    public final void refreshButton()
    {
        // re-apply the state of the launcher button that owns this badge
        if (visibilityListener != null)
        {
            LauncherButtonView launcherButtonView = ((LauncherButtonView.BadgeVisibilityHandler) visibilityListener).getOuterView();
            LauncherButtonViewModel launcherButtonViewModel = launcherButtonView.model;
            if (launcherButtonViewModel != null)
            {
                LauncherButtonView.applySecurityStatus(launcherButtonView, launcherButtonViewModel.securityStatus);
            }
        }
    }


    /**
     * Detaches the previous model first so it stops writing into this view; binding the same model
     * to a second view redirects its updates to that view.
     */
    public void setModel(@NonNull final BisSecurityBadgeViewModel model)
    {
        if (this.model != null)
        {
            this.model.listener = null;
        }
        this.model = model;
        model.listener = this;
        // Pushes every current model value at once so the view matches the model without waiting
        // for the next setter call.
        badgeImageView.setScaleX(model.getBadgeScaleX());
        badgeImageView.setScaleY(this.model.getBadgeScaleY());
        badgeImageView.setImageDrawable(getSecurityIcon(getContext(), this.model.securityStatus));
        ovalImageView.setImageDrawable(getSecurityOvalIcon(getContext(), this.model.securityStatus));
        ovalImageView.setAlpha(this.model.getOvalAlpha());
    }


    /**
     * Maps a risk level to a badge drawable, for example HIGH to the red badge; NONE and any
     * unlisted level keep id 0 and return null, which clears the image.
     */
    public static Drawable getSecurityIcon(@NonNull Context context, @NonNull RiskLevel status)
    {
        LauncherLog.logInfoTagged("BisSecurityBadgeView", "LAUNCHER_LIB LBIS", "getSecurityIconId , status:" + status);
        int iconId = 0;
        switch (status)
        {
            case NONE:
                iconId = 0;
                break;
            case LOW:
                iconId = R.drawable.ic_bis_green_badge;
                break;
            case MEDIUM:
                iconId = R.drawable.ic_bis_yellow_badge;
                break;
            case HIGH:
                iconId = R.drawable.ic_bis_red_badge;
                break;
            case CRITICAL:
                iconId = R.drawable.ic_bis_marron_badge;
                break;
            case UNKNOWN:
                iconId = R.drawable.ic_bis_grey_badge;
                break;
        }
        return (iconId == 0) ? null : context.getDrawable(iconId);
    }

    /**
     * Same mapping as getSecurityIcon but to the oval drawables; NONE returns null, so the oval
     * disappears.
     */
    public static Drawable getSecurityOvalIcon(@NonNull Context context, @NonNull RiskLevel status)
    {
        LauncherLog.logInfoTagged("BisSecurityBadgeView", "LAUNCHER_LIB LBIS", "getSecurityOvalIconId , status:" + status);

        int iconId = 0;
        switch (status)
        {
            case NONE:
                iconId = 0;
                break;
            case LOW:
                iconId = R.drawable.bis_green_oval;
                break;
            case MEDIUM:
                iconId = R.drawable.bis_yellow_oval;
                break;
            case HIGH:
                iconId = R.drawable.bis_red_oval;
                break;
            case CRITICAL:
                iconId = R.drawable.bis_marron_oval;
                break;
            case UNKNOWN:
                iconId = R.drawable.bis_grey_oval;
                break;
        }
        return (iconId == 0) ? null : context.getDrawable(iconId);
    }

    public interface BadgeVisibilityListener
    {
    }
}
