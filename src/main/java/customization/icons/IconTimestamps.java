package customization.icons;

import app.launcher.LauncherConfig;
import launcher.util.UiUtils.DensityBucket;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//Class used to store timestamps of cached icons per DensityBucket.
public class IconTimestamps
{
  //Stores timestamps per DensityBucket 
  public final Map<DensityBucket, Long> resolutionTimestamps;

  public IconTimestamps(Map<String, Long> _timestamps)
  {
    // Restores what store() wrote. Keys are upper-cased before valueOf, so stored names are
    // matched case-insensitively.
    resolutionTimestamps = new HashMap<>();
    //if timestamps were stored previously
    if (_timestamps != null)
    {
      //restoring timestamp : DensityBucket conversion is applied, using string names
      for (Map.Entry<String, Long> entry : _timestamps.entrySet())
      {
        DensityBucket resolution;
        try
        {
          resolution = DensityBucket.valueOf(entry.getKey().toUpperCase());
        }
        catch (NullPointerException | IllegalArgumentException e)
        {
          //missing or unsupported name
          resolution = DensityBucket.UNKNOWN;
        }
        // Every missing or unknown name maps to UNKNOWN. Several such entries collapse into one,
        // and the last one iterated wins.
        resolutionTimestamps.put(resolution, entry.getValue());
      }
    }
  }
  
  //stores current timestamp per DensityBucket map
  public final void store()
  {
    Map<String, Long> map = new HashMap<>();
    
    for (Map.Entry<DensityBucket, Long> entry : resolutionTimestamps.entrySet() )
    {
      String key = entry.getKey().name();
      map.put(key, entry.getValue());
    }
    
    // Writes the whole map under the same key the constructor reads, replacing the previous
    // contents.
    LauncherConfig.config.putMap("customizationCacheIcons", Collections.unmodifiableMap(map));
  }
}
