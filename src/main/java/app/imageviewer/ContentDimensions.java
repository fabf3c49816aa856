/*
 * Gives the content's size and the size of the view showing it.
 */
package app.imageviewer;

public interface ContentDimensions {
    int getContentWidth();

    int getContentHeight();

    int getViewWidth();

    int getViewHeight();
}
