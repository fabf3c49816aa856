/*
 * On a click, starts a capture only when the camera controller is idle, by posting its
 * takePictureRunnable to the controller's handler.
 */
package app.camera;

import android.view.View;

import app.gcs2.AppLog;

public final class TakePhotoClickListener implements View.OnClickListener {
  public final TakePhotoFragment owner;

  public TakePhotoClickListener(TakePhotoFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    CameraController cameraController = owner.cameraController;
    if (cameraController.state == CameraController.CameraState.IDLE) {
      // Take the picture.
      AppLog.logWarning(
          CameraController.class,
          "Take photo now");
      // The state changes before the lock is taken and even if nothing is posted, so later taps
      // find it not IDLE and are ignored.
      cameraController.state = CameraController.CameraState.TAKING_PHOTO;
      synchronized (cameraController) {
        final boolean deliver = cameraController.isCameraOpen() && cameraController.previewing;
        if (deliver) {
          // The capture is posted only when the camera is open and previewing, and previewing is
          // cleared in the same locked block.
          cameraController.handler.post(cameraController.takePictureRunnable);
          cameraController.previewing = false;
        }
      }
    }
  }
}
