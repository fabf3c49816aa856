/*
 * Forwards a click on its view to the onActionClick callback held by the given TakePhotoFragment.
 */
package app.camera;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
  public final TakePhotoFragment activity;

  public ActionClickListener(TakePhotoFragment activity) { this.activity = activity; }

  @Override
  public void onClick(View v) {
    activity.callback.onActionClick();
  }
}
