/*
 * Copies each ImageTarget that the LiveData delivers into the activity's presenter field.
 */
package app.imageviewer;

import androidx.lifecycle.Observer;

import com.garrobex.viewer.ImageViewerActivity;

public final class ViewModelObserver implements Observer<Object> {
    public final ImageViewerActivity activity;

    public ViewModelObserver(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object target) {
        // A value that is not an ImageTarget throws ClassCastException here.
        activity.presenter = (ImageTarget) target;
    }
}
