/*
 * Linear layout that, after measuring, decides whether the quick action container fills the
 * leftover space or wraps its content. It compares the height the quick actions need, from the
 * personalizer's item count and two dimensions, with the room between the profile and launchpad
 * containers minus the options tab size. This runs only once a QuickActionCountProvider is set,
 * but the count is read from LaunchSectionManager, not from that provider.
 */
package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.notes.list.AppHelpers;
import app.launcher.section.LaunchSectionManager;

import com.solmetro.launcher.R;

public class RightPaneLayout extends LinearLayout {

  public QuickActionCountProvider quickActionCountGetter;

  public void setQuickActionCountGetter(QuickActionCountProvider quickActionCountGetter) {
    this.quickActionCountGetter = quickActionCountGetter;
  }

  public RightPaneLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RightPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr, 0);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // No sizing is done until a provider is set; the container keeps whatever params it had.
    if (quickActionCountGetter == null) {
      return;
    }
    final ViewGroup quickActionContainer = findViewById(R.id.quick_action_container);
    final View profileContainer = findViewById(R.id.profile_container);
    final View launchpadContainer = findViewById(R.id.launchpad_container);

    // The count comes from the personalizer's items, not from the provider checked above.
    final int quickActionCount = LaunchSectionManager.instance.personalizer.items.size();
    final int quickActionSize = getResources().getDimensionPixelSize(R.dimen.launchpad_right_quick_action_size);
    final int quickActionPadding = getResources().getDimensionPixelSize(R.dimen.launchpad_right_quick_action_padding);
    // For example, size 48 plus padding 8 times 5 items gives 280.
    final int quickActionsHeight = (quickActionSize + quickActionPadding) * quickActionCount;

    final Rect profileRect = AppHelpers.getVisibleRect(profileContainer);
    final Rect launchpadRect = AppHelpers.getVisibleRect(launchpadContainer);
    final int settingsTabTop = getResources().getDimensionPixelSize(R.dimen.launchpad_right_pane_options_size);
    // For example, launchpad top 900, profile bottom 300 and options 120 leave 480, so 280 quick
    // actions fit and wrap their content.
    final int availableHeight = launchpadRect.top - profileRect.bottom - settingsTabTop;

    final LayoutParams lp = (LayoutParams) quickActionContainer.getLayoutParams();

    // Quick actions that don't fit take the remaining space, otherwise they wrap their content
    if (quickActionsHeight >= availableHeight) {
      // MATCH_PARENT with weight 1 lets the LinearLayout give the container all remaining space,
      // so the overflow scrolls or clips inside it instead of pushing siblings.
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.weight = 1.0f;
    } else {
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      lp.weight = 0;
    }
    // Changed params request a new layout, so the choice applies on the next measure.
    quickActionContainer.setLayoutParams(lp);
  }

  public interface QuickActionCountProvider {
  }
}
