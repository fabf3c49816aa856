/*
 * Steps the controller's flash mode forward on each click and then has the fragment refresh its
 * flash button.
 */
package app.camera;

import android.view.View;

public final class CycleModeClickListener implements View.OnClickListener {

  public final TakePhotoFragment owner;

  public CycleModeClickListener(TakePhotoFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    CameraController cameraController = owner.cameraController;
    // Advance to the next flash mode, wrapping around after the third one.
    final CameraController.FlashMode flashMode = cameraController.flashMode;
    CameraController.FlashMode[] flashModes = CameraController.FlashMode.values();
    int next = flashMode.ordinal() + 1;
    // The field is set inside the argument itself. For example, ordinal 2 gives next 3, which
    // wraps to index 0.
    cameraController.setFlashMode(
        cameraController.flashMode = flashModes[next >= 3 ? 0 : next]);
    owner.updateFlashButton();
  }
}
