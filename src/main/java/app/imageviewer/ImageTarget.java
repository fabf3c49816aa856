/*
 * Keeps the result of an image load, either the bitmap or a failure flag, and forwards it to the
 * attached ImageView2 if there is one. ImageCallback is an inner observer that writes to the outer
 * fields, so a result that arrives with no view attached is still kept.
 */
package app.imageviewer;

import android.graphics.Bitmap;

import app.viewmodel.Holder;

import io.reactivex.observers.DisposableObserver;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Presenter of the image viewer: holds the loaded image and hands it to the view while one is attached. */
public final class ImageTarget extends Holder {
    public final FileInfo info;
    public final ImageViewModel model;
    public ImageView2 view;
    /**
     * Keeps the last bitmap from onNext whether or not a view was attached at the time.
     */
    public Bitmap image;
    public boolean failed;
    public String title;

    public ImageTarget(FileInfo info, ImageViewModel model) {
        this.info = info;
        this.model = model;
        this.title = info.name;
    }

    /** A single tap: hides the system bars, or shows them again. */
    public void reloadImage() {
        // With no view attached a tap does nothing; otherwise it switches between cancelLoad and
        // startLoad according to isLoadingImage.
        if (view == null)
            return;
        if (view.isLoadingImage())
            view.cancelLoad();
        else
            view.startLoad();
    }

    @Override
    public void perform() {
        model.cancel();
    }

    public static final class FileInfo {
        public final long fileId;
        public final String name;

        public FileInfo(long fileId, String name) {
            this.fileId = fileId;
            this.name = name;
        }
    }

    public final class ImageCallback extends DisposableObserver<Bitmap> {
        public ImageCallback(DefaultConstructorMarker marker) {
        }

        @Override
        public void onNext(Bitmap bitmap) {
            image = bitmap;
            if (view != null) {
                view.hideProgress();
                view.setBitmap(bitmap);
            }
        }

        @Override
        public void onError(Throwable e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            failed = true;
            if (view != null) {
                view.hideProgress();
                view.showError(String.valueOf(e.getMessage()));
            }
        }

        @Override
        public void onComplete() {
        }
    }
}
