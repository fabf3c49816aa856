package app.cleanup;

import java.io.File;

public final class FileFactory
{
  /**
   * Returns a com.solmetro.gd.file.File typed as java.io.File, so callers stay on the standard type.
   */
  public File createFile(String pathname)
  {
    return new com.solmetro.gd.file.File(pathname);
  }
}
