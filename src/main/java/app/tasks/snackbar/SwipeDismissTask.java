package app.tasks.snackbar;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

/**
 * Updates the SwipeDismissBehavior associated with the snackbar.
 */
public final class SwipeDismissTask
  implements Runnable {
  // Our snackbar.
  public final Snackbar snackbar;

  // True to allow swipe dismissal, false to remove the behavior.
  public final boolean swipeDismissible;

  /**
   * Constructs a new SwipeDismissTask.
   */
  public SwipeDismissTask(final Snackbar snackbar, final boolean swipeDismissible) {
    this.snackbar = snackbar;
    this.swipeDismissible = swipeDismissible;
  }

  /**
   * Update a snackbar's swipe-dismiss behavior.
   */
  @Override
  public void run() {
    if (snackbar != null) {
      final ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
      // Only CoordinatorLayout params carry a behavior. Under any other parent the snackbar is
      // left untouched.
      if (params instanceof CoordinatorLayout.LayoutParams) {
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)params;
        if (swipeDismissible) {
          // An existing behavior is kept rather than replaced, so repeated runs with true install
          // at most one.
          if (layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(new SwipeDismissBehavior<>());
          }
        }
        else {
          // Null removes whatever behavior is installed, whoever set it.
          layoutParams.setBehavior(null);
        }
      }
    }
  }
}
