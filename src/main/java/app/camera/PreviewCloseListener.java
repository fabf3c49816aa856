/*
 * Forwards a click to the preview fragment's Callback.onClose, so the host decides what closing
 * the preview does.
 */
package app.camera;

import android.view.View;

public final class PreviewCloseListener implements View.OnClickListener {
  public final PreviewPhotoFragment fragment;

  public PreviewCloseListener(PreviewPhotoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.callback.onClose();
  }
}
