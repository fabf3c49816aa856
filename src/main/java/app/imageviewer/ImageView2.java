package app.imageviewer;

import android.graphics.Bitmap;

/** The viewer screen as its presenter, ImageTarget, sees it. */
public interface ImageView2 {
    /** True while the screen is full (system bars hidden). */
    boolean isLoadingImage();

    /** Hides the system bars. */
    void startLoad();

    /** Shows the system bars again. */
    void cancelLoad();

    void cancel();

    /** The view type code, 0 to 4. */
    int getCurrentPage();

    boolean hasImage();

    void hideProgress();

    void setBitmap(Bitmap image);

    /** Animates to the view type code, 0 to 4. */
    void showViewType(int viewType);

    void showError(String message);
}
