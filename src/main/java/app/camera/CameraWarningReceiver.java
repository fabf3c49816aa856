/*
 * Opens the camera warning screen from the held camera activity for any broadcast it receives,
 * asking for a result with request code 0; the intent's contents are never read.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.securecamera.CameraWarningActivity;
import com.garrobex.securecamera.SecureCameraActivity;

public class CameraWarningReceiver extends BroadcastReceiver {
    public final SecureCameraActivity activity;

    public CameraWarningReceiver(SecureCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startActivityForResult(new Intent(activity, CameraWarningActivity.class), 0);
    }
}
