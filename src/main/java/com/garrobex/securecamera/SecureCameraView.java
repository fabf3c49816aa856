/*
 * Hands this view's surface to the shared CameraController and turns on the preview once the
 * surface exists and startPreview has been called, in whichever order the two happen.
 * surfaceChanged records the holder, and startPreview sets previewReady. Each starts the preview
 * if the other has already happened, and surfaceDestroyed clears both.
 */
package com.garrobex.securecamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.CameraController;

public class SecureCameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set only from surfaceChanged; it is null until the surface is ready and again after the
     * surface is destroyed.
     */
    public SurfaceHolder surfaceHolder;

    public CameraController cameraController = CameraController.INSTANCE;
    public boolean previewReady = false;

    public SecureCameraView(final Context context, final AttributeSet attributes) {
        super(context, attributes);

        final SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Keeps the display awake while this view is visible.
        setKeepScreenOn(true);

    }

    public SecureCameraView(final Context context, final AttributeSet attributes, final int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        final SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setKeepScreenOn(true);

    }

    private void setPreview(final SurfaceHolder h) {
        cameraController.setPreviewDisplay(h);
        cameraController.setPreviewEnabled(true);
    }

    public void startPreview() {
        previewReady = true;

        if (surfaceHolder != null) {
            setPreview(surfaceHolder);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder h, final int f, final int w, final int ht) {
        if (h == null) {
            return;
        }

        surfaceHolder = h;
        h.addCallback(this);

        if (this.previewReady) {
            setPreview(h);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder h) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder h) {
        // Because previewReady is cleared, startPreview must be called again after a new surface
        // appears.
        surfaceHolder = null;
        previewReady = false;
    }
}
