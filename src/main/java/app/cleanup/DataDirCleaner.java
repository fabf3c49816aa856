/*
 * Base class that holds the file factory it is given and a data directory field of a chosen File
 * subtype.
 */
package app.cleanup;

import android.content.Context;

import java.io.File;

public abstract class DataDirCleaner<T extends File>
{
  public final FileFactory fileFabric;
  public T dataDir;

  public DataDirCleaner(Context context, FileFactory fileFabric)
  {
    this.fileFabric = fileFabric;
  }
}
