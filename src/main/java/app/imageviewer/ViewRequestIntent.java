package app.imageviewer;

import android.content.Intent;

import app.viewmodel.Presenter;

/** The intent that asked for the viewer; the view model reads the attachment from its extras. */
public final class ViewRequestIntent implements Presenter {
    public final Intent intent;

    public ViewRequestIntent(Intent intent) {
        this.intent = intent;
    }
}
