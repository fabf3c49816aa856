package app.imageviewer;

/** What the image view tells when the window's system bars show or hide. */
public interface ItemMarker {
}
