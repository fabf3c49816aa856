package app.camera;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Runs once per registration. It removes itself after sizing the preview and button bar, then
 * starts the preview. onResume registers a new one each time.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TakePhotoFragment fragment;

    public LayoutListener(TakePhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // A 3:4 portrait preview: width / 0.75. For example, 1080 gives 1440.
        final int previewHeight = (int) (fragment.cameraView.getWidth() / (3.0 / 4.0));
        fragment.setPreviewHeight(previewHeight);

        ViewGroup.LayoutParams params = fragment.buttonBar.getLayoutParams();

        int buttonBarHeight = fragment.previewContainer.getHeight() - previewHeight;
        // The button bar gets the height left in the container, but never less than 15% of it. A
        // 1600 container with a 1440 preview leaves 160, which is raised to 240.
        final int minButtonBarHeightThreshold = Double.valueOf(fragment.previewContainer.getHeight() * 0.15).intValue();

        if (buttonBarHeight < minButtonBarHeightThreshold) {
            buttonBarHeight = minButtonBarHeightThreshold;
        }
        params.height = buttonBarHeight;
        fragment.buttonBar.setLayoutParams(params);
        fragment.buttonBar.requestLayout();
        fragment.cameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.cameraView.startPreview();
    }
}
