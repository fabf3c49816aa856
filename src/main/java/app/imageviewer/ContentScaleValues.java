package app.imageviewer;

/** The scales that fit the content to the view, and whether it is smaller than the view at scale 1. */
public final class ContentScaleValues {
    public final float fitWidthScale;
    public final float fitHeightScale;
    public final float fitScreenScale;
    public final boolean realSizeSmallerThanView;

    public ContentScaleValues(float fitWidthScale, float fitHeightScale, float fitScreenScale, boolean realSizeSmallerThanView) {
        this.fitWidthScale = fitWidthScale;
        this.fitHeightScale = fitHeightScale;
        this.fitScreenScale = fitScreenScale;
        this.realSizeSmallerThanView = realSizeSmallerThanView;
    }
}
