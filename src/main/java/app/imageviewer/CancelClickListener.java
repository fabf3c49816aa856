package app.imageviewer;

import android.content.DialogInterface;

import com.garrobex.viewer.ImageViewerActivity;

/** The error dialog's close button: ends the viewer as cancelling the dialog does. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final ImageViewerActivity.ErrorDialogFragment fragment;

    public CancelClickListener(ImageViewerActivity.ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onCancel(dialog);
    }
}
