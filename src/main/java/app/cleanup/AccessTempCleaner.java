/*
 * Removes the access temp directory when cleared, and gives AccessTempWriter that directory's URI
 * prefix and the file storage to write into. The storage is resolved lazily on first use, then
 * reused by clear and by every writer.
 */
package app.cleanup;

import android.net.Uri;

import app.gcs2.AppLog;
import app.io.FileStorage;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.io.File;

public final class AccessTempCleaner implements Clearable
{
  public static final AccessTempCleaner INSTANCE = new AccessTempCleaner();
  public static final Lazy cacheLazy=LazyKt.lazy(CacheLazyInit.INSTANCE);

  public final String accessTempDir()
  {
    // The prefix ends with a separator, so a bare file name can be appended directly.
    StringBuilder builder=new StringBuilder("file:///securestore");
    String separator=File.separator;
    return builder.append(separator).append("access_temps").append(separator).toString();
  }

  @Override
  public void clear()
  {
    AppLog.logErrorMessage(this, "interoperability", "Clearing Access temp files...");
    Uri uri=Uri.parse(accessTempDir());
    cache().delete(uri);
  }

  public final FileStorage<?, ?> cache()
  {
    return (FileStorage)cacheLazy.getValue();
  }
}
