/*
 * After each global layout pass, reports the measured height of the fragment's button bar to its
 * callback.
 */
package app.camera;

import android.view.ViewTreeObserver;

public final class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final TakePhotoFragment owner;

  public LayoutHeightListener(TakePhotoFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onGlobalLayout() {
    owner.callback.setButtonBarHeight(owner.buttonBar.getHeight());
  }
}
