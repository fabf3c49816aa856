/*
 * Coordinates a data reset by running the immediate clearables in order and then persisting a flag
 * that records the reset request. The constructor stores its collaborators, starts both lists
 * empty and sets the in-progress flag to false.
 */
package app.cleanup;

import android.content.Context;

import app.gcs2.AppLog;
import app.gcs2.PrefsStore;

import com.solmetro.utils.Shutdown;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ResetManager<T extends File>
{
  public final Context context;
  public final PrefsStore config;
  public final Shutdown shutdown;
  public final DataDirCleaner<T> dataDirCleaners;
  public final FileFactory fileFabric;
  public final AtomicBoolean resetInProgress;
  public final List<Clearable> clearables;
  public final List<Clearable> immediateClearables;

  public ResetManager(Context context, PrefsStore config, Shutdown shutdown,
      DataDirCleaner<T> clearDataDirs, FileFactory fileFabric)
  {
    this.context=context;
    this.config=config;
    this.shutdown=shutdown;
    this.dataDirCleaners=clearDataDirs;
    this.fileFabric=fileFabric;
    this.resetInProgress=new AtomicBoolean(false);
    this.clearables=new ArrayList<>();
    this.immediateClearables=new ArrayList<>();
  }

  public final void registerClearable(Clearable clearable)
  {
    // No duplicate check is made, so a clearable registered twice is stored twice.
    this.clearables.add(clearable);
  }

  public final void resetData()
  {
    AppLog.logWarningMessage(this, "data-reset", "Requested data reset. Reset immediate clearables...");
    // Each immediate clearable runs in list order on the calling thread; an exception from one
    // stops the rest and also skips the flag write below.
    Iterator iterator=this.immediateClearables.iterator();
    while (iterator.hasNext()) {
      ((Clearable)iterator.next()).clear();
    }
    AppLog.logWarningMessage(this, "data-reset", "Closing application...");
    // commit writes synchronously, so appDataReset is saved before the method returns, unlike
    // apply.
    this.config.preferences.get().edit().putBoolean("appDataReset", true).commit();
  }
}
