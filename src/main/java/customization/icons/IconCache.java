package customization.icons;

import app.launcher.LauncherConfig;
import app.storage.ImageStore;
import launcher.util.LauncherLog;
import launcher.util.UiUtils.DensityBucket;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

//class that provides means to store and retrieve icons from local storage
public class IconCache
{
  //icon variants stored per resolution
  public enum IconState
  {
    ACTIVE, IDLE  
  }
  
  //contains timestamps for each resolution
  public IconTimestamps timestamps;
  //used to write / read icons from file system
  public ImageStore storage;
  
  public IconCache(ImageStore _storage)
  {
    storage = _storage;
    timestamps = new IconTimestamps(LauncherConfig.config.getMap("customizationCacheIcons", Long.class));
  }
  
  //removes icons for specified resolutions and updates timestamp list
  public void clearIcons(Collection<DensityBucket> _resolutions)
  {
    // This must be a MemoryIconCache because of the cast below. Each bucket is dropped from memory
    // first, then its timestamp is removed and persisted, then both files are deleted.
    for (DensityBucket resolution : _resolutions)
    {
      ((MemoryIconCache) this).clearResolution(resolution);
      LauncherLog.logInfoTagged(this, "Customization Service", "Clear customization icons for " + resolution);
      timestamps.resolutionTimestamps.remove(resolution);
      timestamps.store();
      storage.deleteImage(iconFileName(resolution, IconState.ACTIVE));
      storage.deleteImage(iconFileName(resolution, IconState.IDLE));
    }
  }
  
  public Set<DensityBucket> getCachedResolutions()
  {
    // This is a live read-only view of the map's keys. Copy it before clearing icons while
    // iterating, because removal changes the map underneath.
    return Collections.unmodifiableSet(timestamps.resolutionTimestamps.keySet());
  }
  
  //used to create file name for icons params DensityBucket and IconState
  public static String iconFileName(DensityBucket _resolution, IconState _state)
  {
    // For example, UNKNOWN with IDLE gives "icon_unknown_idle.png".
    return String.format("icon_%s_%s.png", _resolution.name().toLowerCase(), _state.name().toLowerCase());
  }
}
