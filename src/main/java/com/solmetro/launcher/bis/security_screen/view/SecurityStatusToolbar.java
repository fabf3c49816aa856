/*
 * Toolbar holding a back button and a risk-level icon. The icon view is looked up in
 * onFinishInflate, so setSecurityStatus must only be called after inflation; the back button is
 * looked up on each call to setOnBackClickListener.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.bis.security.model.RiskLevel;
import app.bis.security.ui.RiskMessages;

import com.solmetro.launcher.R;

@SuppressWarnings("NullableProblems")
public class SecurityStatusToolbar extends LinearLayout
{

    public ImageView statusIcon;

    public SecurityStatusToolbar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SecurityStatusToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        statusIcon = findViewById(R.id.securityStatusIV);
    }

    public void setOnBackClickListener(final OnClickListener listener)
    {
        findViewById(R.id.backBtn).setOnClickListener(listener);
    }

    public void setSecurityStatus(@NonNull final RiskLevel status)
    {
        // The icon is applied as the view's background resource, not its image source.
        statusIcon.setBackgroundResource(RiskMessages.getIconRes(status));
    }
}
