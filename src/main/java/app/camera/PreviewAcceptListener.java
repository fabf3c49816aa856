/*
 * Forwards a click to the preview fragment's Callback.onAccept, so the host decides what accepting
 * means.
 */
package app.camera;

import android.view.View;

public final class PreviewAcceptListener implements View.OnClickListener {
  public final PreviewPhotoFragment fragment;

  public PreviewAcceptListener(PreviewPhotoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.callback.onAccept();
  }
}
