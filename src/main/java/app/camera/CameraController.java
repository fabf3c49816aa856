/*
 * Wraps one shared android.hardware.Camera in a singleton that holds the open device, its id, a
 * state value, and the last chosen flash mode, zoom and device angle. The fragment opens the
 * camera, writes these fields and sets the state to IDLE. The zoom and flash setters then read the
 * current parameters, change one value and write them back through applyParameters, and they do
 * nothing unless isIdle() holds. Capture runs through takePictureRunnable, which sets the JPEG
 * rotation from the stored angle and hands the bytes to imageCallback. Preview start and stop, and
 * display orientation, run under the instance lock in updatePreview.
 */
package app.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.gcs2.AppLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraController {
    /**
     * Evaluates to 240: the product is slightly above 240 and intValue() truncates it. Used as the
     * side of the metering square in focus-grid units.
     */
    public static final int METERING_AREA_SIZE = Float.valueOf(240 * 1.000001f).intValue();
    public static final CameraController INSTANCE = new CameraController();
    /**
     * Null until the fragment opens a camera and again after it releases it; isCameraOpen() checks
     * only this field.
     */
    public Camera camera;
    public PhotoCallback imageCallback;
    /**
     * The fragment sets it to IDLE once the camera is open, and the capture runnable sets it to
     * TAKEN_PHOTO; isIdle() reads it.
     */
    public CameraState state = CameraState.NOT_INIT;
    public FlashMode flashMode = FlashMode.AUTO;
    /**
     * Raw sensor angle in degrees from the orientation listener, rounded to a multiple of 90 only
     * when a picture is taken.
     */
    public int orientation = 0;
    /**
     * -1 means no camera has been chosen; updatePreview returns early on it.
     */
    public int cameraId = -1;
    public boolean previewing;
    /**
     * Weak reference, so the singleton does not keep an activity alive; updatePreview does nothing
     * once it is cleared.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Last zoom index applied; the handler reapplies it after the camera is reopened.
     */
    public int zoom = 0;

    /**
     * Message 1 reapplies the stored zoom; onResume sends it after marking the camera IDLE, so
     * setZoom's idle check passes and a reopened camera returns to the previous zoom.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                setZoom(zoom);
        }
    };
    /**
     * Marks TAKEN_PHOTO before capturing, so a second run is ignored until the state is reset. Of
     * the shown code, only onResume sets the state back to IDLE. Until then, isIdle() is false and zoom,
     * flash and size changes are skipped.
     */
    public final Runnable takePictureRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera == null || state == CameraState.TAKEN_PHOTO) {
                return;
            }
            state = CameraState.TAKEN_PHOTO;
            AppLog.logError(CameraController.class, "Start taking picture");
            // Example: back camera mounted at 90, device held at 80 degrees, which rounds to 90,
            // gives (90 + 90) % 360 = 180. A front camera mounted at 270 with the same tilt gives
            // (270 - 90 + 360) % 360 = 180.
            int orientation = CameraController.this.orientation;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = roundOrientation(orientation);
            int resultRotation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ?
                    (info.orientation - rotation + 360) % 360 :
                    (info.orientation + rotation) % 360;
            // Rotation goes through applyParameters, so a failure to set it is only logged and
            // capture still proceeds.
            Camera.Parameters params = camera.getParameters();
            params.setRotation(resultRotation);
            applyParameters(params);
            // No raw callback is passed; only the JPEG bytes reach pictureCallback.
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
    };
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Drops the image when no callback is bound, as after onDetach clears it, or when no
            // data arrives.
            if (imageCallback != null && data != null) {
                imageCallback.onPictureTaken2(data);
            }
        }
    };
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Adding 45 before integer division rounds to the nearest quarter turn: 44 gives 0, 46 gives
     * 90, and 350 gives 395 / 90 * 90 = 360, which % 360 turns back into 0.
     */
    public static int roundOrientation(int orientationInput) {
        return (orientationInput + 45) / 90 * 90 % 360;
    }

    /**
     * Builds one square of side _AREA_SIZE around a point in the -1000..1000 focus grid, weighted
     * 1000. The left and top edges are clamped to [-1000, 1000 - size], so the square stays inside
     * the grid.
     */
    public final List<Camera.Area> buildFocusArea(int cameraX, int cameraY, int _AREA_SIZE) {
        List<Camera.Area> focusList = new ArrayList<>();
        final int BORDER = 1000 - _AREA_SIZE;

        // Example with size 200: cameraX 950 gives left 850, above the 800 border, so left becomes
        // 800 and the square spans 800..1000. cameraX -950 gives -1050, which is raised to -1000.
        int focusLeft = cameraX - _AREA_SIZE / 2;
        if (focusLeft > BORDER) {
            focusLeft = BORDER;
        } else if (focusLeft < -1000) {
            focusLeft = -1000;
        }

        int focusTop = cameraY - _AREA_SIZE / 2;
        if (focusTop > BORDER) {
            focusTop = BORDER;
        } else if (focusTop < -1000) {
            focusTop = -1000;
        }

        RectF rect = new RectF(focusLeft, focusTop, focusLeft + _AREA_SIZE, focusTop + _AREA_SIZE);

        // Each corner (x, y) maps to (-y, -x) over a perspective term of -1, which divides out to
        // (y, x), so the rectangle is transposed: (400, -300, 600, -100) becomes (-300, 400, -100,
        // 600).
        float[] values = {
                0, -1, 0,
                -1, 0, 0,
                0, 0, -1};
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        matrix.mapRect(rect);

        // The corners are rounded back to integers because Camera.Area takes a Rect.
        Rect r = new Rect();
        r.left = Math.round(rect.left);
        r.top = Math.round(rect.top);
        r.right = Math.round(rect.right);
        r.bottom = Math.round(rect.bottom);

        Camera.Area focusArea = new Camera.Area(r, 1000);

        focusList.add(focusArea);
        return focusList;
    }

    /**
     * Returns 0 while no camera is open, which also makes the pinch listener's zoom delta zero.
     */
    public int getMaxZoom2() {
        if (!isCameraOpen())
            return 0;

        return camera.getParameters().getMaxZoom();
    }

    /**
     * Any focus mode other than infinity, fixed or EDOF counts as able to autofocus; the tap
     * handler uses this to decide whether to start a focus run.
     */
    public boolean isAutoFocusSupported() {
        if (!isCameraOpen())
            return false;
        String focusMode = camera.getParameters().getFocusMode();
        return isCameraOpen()
                && !Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode)
                && !Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode)
                && !Camera.Parameters.FOCUS_MODE_EDOF.equals(focusMode);
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * False when the camera is closed, reports no flash modes, or supports only the off mode; a
     * single supported mode that is not off still counts as a flash.
     */
    public boolean hasFlash() {
        if (!isCameraOpen()) return false;

        List<String> supportedModes = camera.getParameters().getSupportedFlashModes();
        return supportedModes != null && !supportedModes.isEmpty() && (supportedModes.size() != 1 || !Camera.Parameters.FLASH_MODE_OFF.equals(supportedModes.get(0)));
    }

    /**
     * Guards the zoom, flash and size setters, so they are skipped while the camera is closed or
     * after a capture.
     */
    public final boolean isIdle() {
        return isCameraOpen() && state == CameraState.IDLE;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Runtime failures from the driver are logged and swallowed, so callers cannot tell whether
     * their change took effect.
     */
    public final void applyParameters(Camera.Parameters params) {
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            AppLog.logInfo(CameraController.class, "Fail to set camera parameters");
        }
    }

    /**
     * The requested mode is stored only when idle. NO_FLASH matches no case, so the parameters are
     * written back unchanged.
     */
    public void setFlashMode(FlashMode newMode) {
        if (!isIdle())
            return;
        flashMode = newMode;
        Camera.Parameters params = camera.getParameters();
        switch (flashMode) {
            case OFF:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case AUTO:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case ON:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
        }
        AppLog.logError(CameraController.class, "Set flash mode to " + String.valueOf(flashMode));
        applyParameters(params);
    }

    /**
     * Skipped while no camera is open; only an IOException is caught and logged.
     */
    public void setPreviewDisplay(SurfaceHolder sh) {
        if (!isCameraOpen())
            return;

        try {
            camera.setPreviewDisplay(sh);
        } catch (IOException e) {
            AppLog.logInfo(CameraController.class, "Fail to set preview display");
        }
    }

    /**
     * The value is not range-checked here; the pinch listener bounds it against getMaxZoom2()
     * before calling.
     */
    public void setZoom(int value) {
        if (!isIdle())
            return;

        AppLog.logWarning(CameraController.class, "Set zoom to " + value);
        zoom = value;
        Camera.Parameters params = camera.getParameters();
        params.setZoom(value);
        applyParameters(params);
    }

    /**
     * Always passes rotation 0, so display orientation is computed as for Surface.ROTATION_0.
     */
    public void setPreviewEnabled(final boolean enabled) {
        synchronized (this) {
            synchronized (this) {
                final Activity activity = (activityRef != null) ? activityRef.get() : null;
                updatePreview(enabled, 0);
            }
        }
    }

    /**
     * Starts the preview only if it is not running and the activity is present and not finishing,
     * and stops it only if it is running. The previewing flag keeps repeated calls from starting
     * or stopping twice.
     */
    public void updatePreview(final boolean enabled, int _rotation) {
        synchronized (this) {
            final Activity activity = activityRef == null ? null : activityRef.get();
            if (!isCameraOpen() || activity == null) return;
            if (enabled) {

                if (!previewing && !activity.isFinishing()) {
                    int cameraId = CameraController.this.cameraId;
                    if (cameraId == -1) return;
                    Camera localCamera = camera;
                    // Display orientation is set only while idle, but the preview still starts
                    // otherwise.
                    if (isIdle()) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        int degreesRotated = 0;
                        switch (_rotation) {
                            case Surface.ROTATION_0:
                                degreesRotated = 0;
                                break;
                            case Surface.ROTATION_90:
                                degreesRotated = 90;
                                break;
                            case Surface.ROTATION_180:
                                degreesRotated = 180;
                                break;
                            case Surface.ROTATION_270:
                                degreesRotated = 270;
                                break;
                        }
                        int result;
                        // Example: a front camera mounted at 270 with ROTATION_0 gives 270, then
                        // (360 - 270) % 360 = 90. A back camera mounted at 90 with ROTATION_90
                        // gives (90 - 90 + 360) % 360 = 0.
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            result = (info.orientation + degreesRotated) % 360;
                            result = (360 - result) % 360;  // compensate the mirror
                        } else {  // back-facing
                            result = (info.orientation - degreesRotated + 360) % 360;
                        }
                        localCamera.setDisplayOrientation(result);
                    }
                    AppLog.logError(CameraController.class, "Start preview");
                    this.camera.startPreview();
                    this.previewing = true;
                }
            } else if (previewing) {
                AppLog.logError(CameraController.class, "Stop preview");
                this.camera.stopPreview();
                this.previewing = false;
            }
        }
    }

    public enum FlashMode {
        AUTO,
        OFF,
        ON,
        /**
         * Means no flash unit. onResume turns it back into AUTO once the camera reports a flash.
         */
        NO_FLASH
    }

    public enum CameraState {
        NOT_INIT,
        IDLE,
        FOCUSING,
        TAKING_PHOTO,
        TAKEN_PHOTO,
    }

    /**
     * Receives the JPEG bytes of each completed capture.
     */
    public interface PhotoCallback {
        void onPictureTaken2(byte[] data);
    }
}
