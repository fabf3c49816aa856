/*
 * Container for a single security badge view, which is looked up by the bisBadgeContainer id in
 * onFinishInflate. getBisBadge returns that field, so it is only populated after inflation
 * finishes.
 */
package com.solmetro.launcher.bis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.solmetro.launcher.R;

@SuppressWarnings("NullableProblems")
public class BisShieldView extends FrameLayout
{

    public static final int INITIAL_STATE = 0;

    public BisSecurityBadgeView badgeView;

    public BisShieldView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BisShieldView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public BisSecurityBadgeView getBisBadge()
    {
        return badgeView;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        badgeView = findViewById(R.id.bisBadgeContainer);
    }
}
