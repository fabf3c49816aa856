/*
 * Wraps another Media, passing size and validity through unchanged and appending ".jpeg" to the
 * wrapped name.
 */
package app.policy;

public final class JpegFile implements Media {
  
  public final Media media;

  public JpegFile(Media media) {
    super();
    this.media = media;
  }

  @Override
  public long getSize() {
    return media.getSize();
  }

  @Override
  public boolean isValid() {
    return media.isValid();
  }

  @Override
  public String getName() {
    return media.getName() + ".jpeg";
  }

}
