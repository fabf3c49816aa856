/*
 * Drives the shared CameraController through the fragment lifecycle. onResume opens a back camera,
 * or else the first front one, marks it IDLE and sets JPEG, zoom, flash and continuous-focus
 * parameters; a layout pass then sizes and starts the preview. onPause stops the preview, releases
 * the camera and clears the field, so each resume reopens it. Touches start tap-to-focus at the
 * touched point or feed the pinch detector, whose listener turns scale changes into zoom steps. An
 * orientation listener rotates the buttons and stores the angle later used to rotate captured
 * pictures.
 */
package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import com.garrobex.securecamera.SecureCameraView;
import com.solmetro.utils.R;

import java.util.List;

/**
 * Camera screen: preview, tap-to-focus, pinch zoom, and flash and capture buttons. The activity
 * returned by getContext() must implement both PhotoCallback and TakePhotoCallback.
 */
public class TakePhotoFragment extends Fragment implements View.OnTouchListener {
    public CameraController cameraController;
    public SecureCameraView cameraView;
    public ViewGroup buttonBar;
    public ViewGroup previewContainer;
    public View captureButton;
    public ImageButton flashButton;
    public ImageButton closeButton;
    public ImageView focusCircle;
    /**
     * Set by bindCallbacks from the hosting context.
     */
    public TakePhotoCallback callback;
    /**
     * Added to the button bar in onResume and removed in onPause, unlike the self-removing
     * LayoutListener added on each resume.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public OrientationListener orientationListener;
    /**
     * Last combined screen angle the buttons were turned to, one of 0, 90, 180 or 270.
     */
    public int lastDisplayRotation;
    /**
     * Accumulated button rotation, kept modulo 360, used as the start angle of the next animation.
     */
    public int rotationAngle;
    public ScaleGestureDetector scaleDetector;
    /**
     * Fractional zoom steps carried between scale events until they add up to at least one whole
     * step.
     */
    public float pendingZoomDelta;

    public TakePhotoFragment() {
        this.layoutListener = new LayoutHeightListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.secure_camera_fragment, null);

        scaleDetector = new ScaleGestureDetector(getActivity(), new PinchZoomListener());

        cameraView = root.findViewById(R.id.camera_view);
        cameraView.setOnTouchListener(this);

        buttonBar = root.findViewById(R.id.camera_button_bar);
        previewContainer = root.findViewById(R.id.camera_preview_container);
        captureButton = root.findViewById(R.id.camera_capture);
        flashButton = root.findViewById(R.id.flash_button);
        closeButton = root.findViewById(R.id.close_camera_button);

        // In multi-window mode the flash and close buttons are pushed down by the system status
        // bar height, looked up by resource name; if that resource is missing the margin becomes
        // 0.
        if (getActivity() != null && ( getActivity().isInMultiWindowMode())) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)flashButton.getLayoutParams());
            layoutParams.topMargin = statusBarHeight;
            flashButton.setLayoutParams(layoutParams);

            layoutParams = ((RelativeLayout.LayoutParams)closeButton.getLayoutParams());
            layoutParams.topMargin = statusBarHeight;
            closeButton.setLayoutParams(layoutParams);
        }

        captureButton.setOnClickListener(new TakePhotoClickListener(this));
        flashButton.setOnClickListener(new CycleModeClickListener(this));
        closeButton.setOnClickListener(new ActionClickListener(this));

        // Created here, enabled only in onResume when the device can report orientation, and
        // disabled in onPause.
        orientationListener = new OrientationListener(getActivity());
        focusCircle = root.findViewById(R.id.focus_circle_view);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every fragment shares the singleton, so attaching rebinds its activity and image
        // callback to this host.
        cameraController = CameraController.INSTANCE;
        cameraController.setActivity(getActivity());
        // Throws ClassCastException unless getContext() implements both callback interfaces.
        bindCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity and callback so the singleton holds nothing from the detached host.
        cameraController.setActivity(null);
        cameraController.imageCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An already open camera is reused without searching again.
        boolean cameraReady = cameraController.isCameraOpen();
        if (!cameraReady) {
            int cameraId = -1;
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Stops at the first back-facing camera; a front camera is kept only as a fallback,
            // and only the first one found. Example: cameras [front, front, back] give id 2, and
            // [front, front] give id 0.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraId == -1) {
                    cameraId = i;
                    //keep looking for back camera
                }
            }
            // If no camera exists or opening throws, cameraReady stays false and all setup below
            // is skipped, leaving the controller closed.
            if (cameraId != -1) {
                try {
                    AppLog.logError(CameraController.class, "Open first available camera");
                    Camera camera = Camera.open(cameraId);
                    if (camera != null) {
                        cameraController.camera = camera;
                        cameraController.cameraId = cameraId;
                        cameraReady = true;
                    }
                } catch (RuntimeException e) {
                    AppLog.logVerbose(CameraController.class, "Fail to open camera:" + String.valueOf(e));
                }
            }
        }

        if (cameraReady) {
            // Must come before the calls below: setZoom, setFlashMode and the focus-mode block all
            // return early unless the state is IDLE.
            cameraController.state = CameraController.CameraState.IDLE;

            Camera.Parameters params = cameraController.camera.getParameters();
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(90);
            AppLog.logError(CameraController.class, "Set default user params");
            cameraController.applyParameters(params);

            // Sent as a message rather than called directly, so the stored zoom is reapplied on a
            // later pass of the message loop.
            cameraController.handler.sendEmptyMessage(1);

            if (cameraController.flashMode == CameraController.FlashMode.NO_FLASH && cameraController.hasFlash()) {
                cameraController.flashMode = CameraController.FlashMode.AUTO;
            }
            cameraController.setFlashMode(cameraController.flashMode);

            // Continuous picture focus is set only when the device lists it; otherwise the
            // device's current mode stays.
            if (cameraController.isIdle()) {
                Camera.Parameters params2 = cameraController.camera.getParameters();
                List<String> focusModes = params2.getSupportedFocusModes();
                if (focusModes != null && focusModes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) >= 0) {
                    params2.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    AppLog.logError(CameraController.class, "Set focus mode to " + Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    cameraController.applyParameters(params2);
                }
            }

            // A new listener is added on every resume; it sizes the preview once the view has a
            // width, then starts the preview itself.
            cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
            // Restores the weak activity reference if it has been cleared, so updatePreview does
            // not return early.
            if (cameraController.activityRef.get() == null) {
                cameraController.setActivity(getActivity());
            }
            bindCallbacks();
            SurfaceHolder sh = cameraView.getSurfaceHolder();
            // The preview is attached here only when the surface already reports ready; otherwise
            // it is left to the startPreview call the layout listener makes.
            if (sh != null && cameraView.previewReady) {
                cameraController.setPreviewDisplay(sh);
                cameraController.setPreviewEnabled(true);
            }
        }

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // With no flash the button is hidden; updateFlashButton repeats this check and otherwise
        // picks the icon.
        if (!cameraController.hasFlash()) {
            flashButton.setVisibility(View.GONE);
        }
        updateFlashButton();
        buttonBar.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPause() {
        // Collapses the button bar and lets the preview wrap its content before the camera is
        // released.
        ViewGroup.LayoutParams layoutParams = buttonBar.getLayoutParams();
        layoutParams.height = 0;
        buttonBar.setLayoutParams(layoutParams);
        setPreviewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The preview is stopped before release, and the camera field is then cleared, so the next
        // onResume opens the camera again.
        cameraController.setPreviewEnabled(false);
        if (cameraController.camera != null) {
            AppLog.logError(CameraController.class, "Release the camera");
            cameraController.camera.setPreviewCallback(null);
            cameraController.camera.release();
            cameraController.camera = null;
        }
        // Makes onResume wait for the surface to report ready again before it attaches a preview.
        cameraView.previewReady = false;
        orientationListener.disable();
        buttonBar.getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Tap-to-focus needs an open, idle camera with an autofocus mode and one finger just
        // touching down. Any other event goes to the pinch detector when zoom is supported, and is
        // otherwise not consumed.
        if (cameraController.isCameraOpen()
                && cameraController.state == CameraController.CameraState.IDLE
                && cameraController.isAutoFocusSupported()
                && event.getPointerCount() == 1
                && event.getAction() == MotionEvent.ACTION_DOWN) {

            Camera.AutoFocusCallback _autoFocusCallback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusCircle.setVisibility(View.GONE);
                }
            };
            final float eventX = event.getX();
            final float eventY = event.getY();

            // The focus circle is a fifth of the screen width. It is centred on the touch by
            // adding the view's own position to the touch point, and the right and bottom margins
            // fill the rest of the parent.
            int CIRCLE_SIZE = Float.valueOf(getResources().getDisplayMetrics().widthPixels * 0.20f).intValue();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (focusCircle.getLayoutParams());

            View previewBox = (View) view.getParent();
            params.leftMargin = Float.valueOf(view.getX() + eventX).intValue() - (CIRCLE_SIZE / 2);
            params.topMargin = Float.valueOf(view.getY() + eventY).intValue() - (CIRCLE_SIZE / 2);
            params.width = CIRCLE_SIZE;
            params.height = CIRCLE_SIZE;
            params.rightMargin = previewBox.getWidth() - params.leftMargin - CIRCLE_SIZE;
            params.bottomMargin = previewBox.getHeight() - params.topMargin - CIRCLE_SIZE;

            focusCircle.setLayoutParams(params);
            focusCircle.setVisibility(View.VISIBLE);

            int width = cameraView.getMeasuredWidth();
            int height = cameraView.getMeasuredHeight();
            // Maps the touch into the -1000..1000 grid: with a measured width of 1080, x 270 gives
            // 270 / 1080 * 2000 - 1000 = -500, and the centre gives 0.
            int mX = Float.valueOf((eventX / (float) width) * 2000.0f - 1000.0f).intValue();
            int mY = Float.valueOf((eventY / (float) height) * 2000.0f - 1000.0f).intValue();

            CameraController controller = cameraController;

            Camera.Parameters params2 = controller.camera.getParameters();
            // Replaces continuous focus with auto focus; nothing in this file switches it back
            // until the next onResume.
            params2.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            final int FOCUS_AREA_SIZE = 200;
            // Focus uses a 200-unit square and metering a 240-unit one, each added only when the
            // device supports at least one area of that kind.
            if (params2.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusList = controller.buildFocusArea(mX, mY, FOCUS_AREA_SIZE);
                params2.setFocusAreas(focusList);
            }
            if (params2.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringList = controller.buildFocusArea(mX, mY, CameraController.METERING_AREA_SIZE);
                params2.setMeteringAreas(meteringList);
            }

            // Written directly rather than through applyParameters, so a driver rejection here
            // throws out of onTouch.
            controller.camera.setParameters(params2);
            // The callback only hides the circle, whether focus succeeded or not.
            controller.camera.autoFocus(_autoFocusCallback);
            return true;
        } else if (cameraController.isCameraOpen() && cameraController.camera.getParameters().isZoomSupported()) {
            return scaleDetector.onTouchEvent(event);
        }
        return false;
    }

    public final void updateFlashButton() {
        if (!cameraController.hasFlash()) {
            flashButton.setVisibility(View.GONE);
            return;
        }
        CameraController controller = cameraController;

        // Any mode other than ON or OFF, including NO_FLASH, shows the auto icon.
        switch (controller.flashMode) {
            case ON:
                flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                flashButton.setContentDescription(getString(R.string.flash_on_description));
                break;
            case OFF:
                flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
                flashButton.setContentDescription(getString(R.string.flash_off_description));
                break;
            case AUTO:
            default:
                flashButton.setImageResource(R.drawable.ic_flash_auto_white_24dp);
                flashButton.setContentDescription(getString(R.string.flash_auto_description));
                break;
        }
    }

    /**
     * Sets the preview view's height, then, only when idle, picks the picture and preview sizes
     * and applies both in one parameter write. The width is read before the new height is laid
     * out.
     */
    public final void setPreviewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
        layoutParams.height = height;
        cameraView.setLayoutParams(layoutParams);
        CameraController controller = cameraController;
        int width = cameraView.getWidth();
        if (controller.isIdle()) {
            Camera.Parameters localParams = controller.camera.getParameters();

            Camera.Size maxPictureSize;

            List<Camera.Size> sizes = localParams.getSupportedPictureSizes();
            // Starts from the current picture size and moves to any larger landscape size,
            // comparing width first and height on ties. A portrait or square size is never picked,
            // though the starting size is kept even if it is portrait.
            maxPictureSize = localParams.getPictureSize();
            for (Camera.Size size : sizes) {
                if ((size.width > maxPictureSize.width || (size.width == maxPictureSize.width && size.height > maxPictureSize.height))
                        && size.width > size.height) {
                    maxPictureSize = size;
                }
            }
            if (maxPictureSize != null) {
                localParams.setPictureSize(maxPictureSize.width, maxPictureSize.height);
            }

            Camera.Size previewSize = null;
            List<Camera.Size> supportedPreviewSizes = localParams.getSupportedPreviewSizes();
            if (supportedPreviewSizes != null && supportedPreviewSizes.size() != 0) {
                // Example from LayoutListener: a 1080-wide view gets height 1440, ratio 0.75. If
                // the first supported size is landscape, say 1920x1080, width and height swap to
                // 1440 and 1080, ratio 1.33, so both are compared in the camera's orientation.
                double appRatio = (double) width / (double) height;
                Camera.Size maxSize = supportedPreviewSizes.get(0);
                if (maxSize.width > maxSize.height && width < height || maxSize.width < maxSize.height && width > height) {
                    int temp = height;
                    height = width;
                    width = temp;
                    appRatio = (double) width / (double) height;
                }
                int min = Integer.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    double targetRatio = (double) size.width / size.height;
                    // Sizes more than 0.1 off that ratio are skipped, and among the rest the
                    // height closest to the target wins: 1440x1080 differs by 0 and beats
                    // 1280x960. If none is within 0.1, the second loop takes the closest height
                    // regardless of ratio.
                    if (Math.abs(targetRatio - appRatio) > 0.1) {
                        continue;
                    }
                    if (Math.abs(size.height - height) < min) {
                        previewSize = size;
                        min = Math.abs(size.height - height);
                    }
                }
                if (previewSize == null) {
                    min = Integer.MAX_VALUE;
                    for (Camera.Size size : supportedPreviewSizes) {
                        if (Math.abs(size.height - height) < min) {
                            previewSize = size;
                            min = Math.abs(size.height - height);
                        }
                    }
                }
            }
            // With no supported preview sizes the preview size is left unchanged; the picture size
            // is still applied.
            if (previewSize != null) {
                localParams.setPreviewSize(previewSize.width, previewSize.height);
            }
            controller.applyParameters(localParams);
        }
    }

    /**
     * Each failed cast is logged and rethrown; when the first cast fails, callback is left unset.
     */
    public final void bindCallbacks() {
        try {
            cameraController.imageCallback = (CameraController.PhotoCallback) getContext();
        } catch (ClassCastException e) {
            AppLog.logInfo(TakePhotoFragment.class, "Activity must implement GoodCamera.ImageCallback");
            throw e;
        }
        try {
            callback = (TakePhotoCallback) getContext();
        } catch (ClassCastException e) {
            AppLog.logInfo(TakePhotoFragment.class, "Activity must implement TakePhotoFragment.Callback");
            throw e;
        }
    }

    /**
     * Implemented by the host activity.
     */
    public interface TakePhotoCallback {
        public void onActionClick();

        public void setButtonBarHeight(int height);
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Hides the tap focus circle once a pinch starts scaling.
            if (cameraController.isAutoFocusSupported()) {
                focusCircle.setVisibility(View.GONE);
            }

            // The scale change is multiplied by the zoom range, so a factor of 2 adds the whole
            // range. Example: factor 1.05 with max zoom 60 adds 3.0, while 1.01 adds 0.6 and waits
            // for further events.
            pendingZoomDelta += (detector.getScaleFactor() - 1.0f) * cameraController.getMaxZoom2();

            // Once a whole step has built up, the sum is truncated into the new zoom. A result
            // outside 0..max is dropped, and the accumulator is cleared either way.
            if ((pendingZoomDelta >= 1.0f || pendingZoomDelta <= -1.0f)) {
                int zoom = (int) (cameraController.zoom + pendingZoomDelta);

                final boolean withinMinimum = zoom >= 0;
                final boolean withinMaximum = zoom <= cameraController.getMaxZoom2();
                if (withinMinimum && withinMaximum) {
                    cameraController.setZoom(zoom);
                }
                pendingZoomDelta = 0.0f;
            }

            return true;
        }
    }

    public class OrientationListener extends OrientationEventListener {
        public int lastOrientation;

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Skips unknown readings and exact repeats; lastOrientation is updated only while a
            // camera is open.
            if (orientation == ORIENTATION_UNKNOWN || orientation == lastOrientation) return;

            if (cameraController.isCameraOpen()) {
                lastOrientation = orientation;
                int rotation = CameraController.roundOrientation(orientation);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int surfaceRotation = display.getRotation();
                // Adds the display rotation in degrees to the rounded device angle. Example: a
                // device angle of 100 rounds to 90, and ROTATION_90, value 1, adds 90, giving 180.
                rotation = (rotation + surfaceRotation * 90) % 360;
                // The target angle comes from AppHelpers using the new angle, the previous one and
                // the accumulated rotation. Each button gets its own animation, and the flash
                // button only when a flash exists.
                if (lastDisplayRotation != rotation) {

                    int targetRotationAngle = AppHelpers.computeRotation(rotation, lastDisplayRotation, rotationAngle);
                    RotateAnimation animation = AppHelpers.createRotateAnimation(targetRotationAngle, rotationAngle);
                    captureButton.startAnimation(animation);

                    if (cameraController.hasFlash()) {
                        animation = AppHelpers.createRotateAnimation(targetRotationAngle, rotationAngle);
                        flashButton.startAnimation(animation);
                    }

                    rotationAngle = targetRotationAngle % 360;
                    lastDisplayRotation = rotation;
                }
                // The raw angle is stored even when the buttons do not move; takePictureRunnable
                // rounds it when a capture starts.
                cameraController.orientation = orientation;
            }
        }
    }
}
