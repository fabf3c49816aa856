/*
 * Binds the data directory cleaner to the library's File type, and keeps its own reference to the
 * same factory it hands to the base.
 */
package app.cleanup;

import android.content.Context;

import com.solmetro.gd.file.File;

/**
 * Data directory cleaner specialised to com.solmetro.gd.file.File.
 */
public final class FileDirCleaner extends DataDirCleaner<File>
{
  public final FileFactory fileFabric;

  public FileDirCleaner(Context context, FileFactory fileFabric)
  {
    super(context, fileFabric);
    this.fileFabric = fileFabric;
  }
}
