/*
 * Frame layout that, after each layout pass, centers the BIS shield tab in the gap between the
 * settings tab and the new tab. In portrait the gap is horizontal and is applied as a left margin.
 * In landscape it is vertical and is applied as a top margin, less the system status bar height
 * when the platform defines one.
 */
package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.notes.list.AppHelpers;
import launcher.util.UiUtils;

import com.solmetro.launcher.R;

public class NavigationItemsLayout extends FrameLayout {

  public NavigationItemsLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationItemsLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr, 0);
  }

  @Override
  public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    final View settingsView = findViewById(R.id.launchpad_tab_settings);
    final View bisView = findViewById(R.id.launchpad_tab_bis_shield);
    final View newView = findViewById(R.id.launchpad_tab_new);

    final boolean isPortrait = UiUtils.isPortrait(bisView.getContext());

    final Rect settingsRect = AppHelpers.getVisibleRect(settingsView);
    final Rect newTabRect = AppHelpers.getVisibleRect(newView);
    // Half the gap. For example, settings right 200 and new left 400 give 100, and a shield 60
    // wide gives 30, so the left margin is 100-30+200=270 and the shield spans 270 to 330,
    // centered at 300.
    final int spaceSize = (isPortrait ? newTabRect.left - settingsRect.right : newTabRect.top - settingsRect.bottom) / 2;
    final int bisViewSize = (isPortrait ? bisView.getMeasuredWidth() : bisView.getMeasuredHeight()) / 2;

    final FrameLayout.LayoutParams bisViewParams = (LayoutParams)bisView.getLayoutParams();

    if (isPortrait) {
      bisViewParams.setMargins(spaceSize - bisViewSize + settingsRect.right, 0, 0, 0);
    } else {
      final Context context = bisView.getContext();
      // The platform dimension is looked up by name; an id of 0 means it is absent and no
      // correction is made.
      int wHeightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      int wCorrection = 0;
      if (wHeightResId > 0) {
        wCorrection = context.getResources().getDimensionPixelSize(wHeightResId);
      }
      bisViewParams.setMargins(0, spaceSize - bisViewSize - wCorrection + settingsRect.bottom, 0, 0);
    }
    // The margin only takes effect when the new params trigger another layout.
    bisView.setLayoutParams(bisViewParams);
  }
}
