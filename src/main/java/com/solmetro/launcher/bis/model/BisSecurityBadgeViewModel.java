/*
 * Holds the security badge's state (risk level, badge X/Y scale and oval alpha) and pushes each
 * change straight to the attached badge view, if one is bound. A badge view binds itself by
 * becoming the listener through BisSecurityBadgeView.setModel, and all setters cast the listener
 * back to that view type. INSTANCE is a shared model whose badge scale starts at zero, so the
 * badge image is shrunk to nothing until the scale is set again.
 */
package com.solmetro.launcher.bis.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bis.security.model.RiskLevel;
import launcher.util.LauncherLog;

import com.solmetro.launcher.bis.view.BisSecurityBadgeView;

public class BisSecurityBadgeViewModel
{

    public interface ModelListener
    {
    }

    @NonNull
    public RiskLevel securityStatus = RiskLevel.NONE;
    @Nullable
    public ModelListener listener;

    public float badgeScaleX;
    public float badgeScaleY;
    public float ovalAlpha;
    public static final BisSecurityBadgeViewModel INSTANCE = new BisSecurityBadgeViewModel();

    /**
     * Runs after INSTANCE is built, while no listener is attached, so only the fields change; a
     * view bound later copies these zero scales in setModel.
     */
    static
    {
        INSTANCE.setBadgeScaleX(0f);
        INSTANCE.setBadgeScaleY(0f);
    }

    /**
     * Stores the level and, when bound, swaps both drawables; for NONE both lookups return null,
     * which clears the badge and the oval images.
     */
    public void setSecurityStatus(@NonNull final RiskLevel status)
    {
        LauncherLog.logInfoTagged("BisSecurityBadgeViewModel", "LAUNCHER_LIB LBIS", "setSecurityStatus status:" + status);
        this.securityStatus = status;
        if (listener != null)
        {
            BisSecurityBadgeView badgeView = (BisSecurityBadgeView) listener;
            badgeView.badgeImageView.setImageDrawable(
                    BisSecurityBadgeView.getSecurityIcon(badgeView.getContext(), status));
            badgeView.ovalImageView.setImageDrawable(
                    BisSecurityBadgeView.getSecurityOvalIcon(badgeView.getContext(), status));
        }
    }

    @Keep
    public void setBadgeScaleX(final float badgeScaleX)
    {
        this.badgeScaleX = badgeScaleX;
        if (listener != null)
        {
            BisSecurityBadgeView badgeView = (BisSecurityBadgeView) listener;
            badgeView.badgeImageView.setScaleX(badgeScaleX);
            // Each scale change also re-applies the owning launcher button's security state
            // through the view.
            badgeView.refreshButton();
        }
    }

    @Keep
    public void setBadgeScaleY(final float badgeScaleY)
    {
        this.badgeScaleY = badgeScaleY;
        if (listener != null)
        {
            BisSecurityBadgeView badgeView = (BisSecurityBadgeView) listener;
            badgeView.badgeImageView.setScaleY(badgeScaleY);
            badgeView.refreshButton();
        }
    }


    /**
     * Unlike the scale setters, an alpha change does not call refreshButton.
     */
    @Keep
    public void setOvalAlpha(final float ovalAlpha)
    {
        this.ovalAlpha = ovalAlpha;
        if (listener != null)
        {
            BisSecurityBadgeView badgeView = (BisSecurityBadgeView) listener;
            badgeView.ovalImageView.setAlpha(ovalAlpha);
        }
    }

    @Keep
    public float getBadgeScaleX()
    {
        return badgeScaleX;
    }

    @Keep
    public float getBadgeScaleY()
    {
        return badgeScaleY;
    }

    @Keep
    public float getOvalAlpha()
    {
        return ovalAlpha;
    }
}
