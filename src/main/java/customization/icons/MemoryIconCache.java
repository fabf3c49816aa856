package customization.icons;

import android.graphics.drawable.Drawable;

import app.storage.ImageStore;
import launcher.util.UiUtils.DensityBucket;

import java.util.HashMap;
import java.util.Map;

public class MemoryIconCache extends IconCache
{
  //stores currently loaded resolution
  public DensityBucket currentResolution;
  //stores Drawables for currently loaded resolution
  public Map<IconState, Drawable> drawables;
  
  public MemoryIconCache(ImageStore _storage)
  {
    super(_storage);
    drawables = new HashMap<>();
  
  }
  
  //drops loaded icons from memory if they are stored for DensityBucket
  public void clearResolution(DensityBucket _resolution)
  {
    // Only acts when _resolution is the loaded one. Afterwards currentResolution is UNKNOWN, so
    // the next getIcon for any bucket reads from files again.
    if (_resolution == currentResolution != true)
      return;
    
    currentResolution = DensityBucket.UNKNOWN;
    drawables.clear();
    
  }
}
