package app.attachment.details;

import app.dialog.items.ListDialogItem;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

/**
 * Picker item for the camera option.
 */
public final class CameraPermissionAction implements ListDialogItem.Action {

    public final MainDetailsActivity activity;

    public CameraPermissionAction(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void perform() {
        MainDetailsActivity mainDetailsActivity = this.activity;
        // A result of 0 opens the camera. When a rationale should be shown, the denied dialog
        // appears instead. Otherwise the camera permission goes to ActivityCompat.requestPermissions with request code 1.
        if (androidx.core.content.ContextCompat.checkSelfPermission(mainDetailsActivity, "android.permission.CAMERA") == 0) {
            mainDetailsActivity.launchCamera();
        } else if (mainDetailsActivity.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            mainDetailsActivity.showCameraDeniedDialog();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(mainDetailsActivity, new String[]{"android.permission.CAMERA"}, 1);
        }
    }
}
