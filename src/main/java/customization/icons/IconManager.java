package customization.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Pair;

import app.gems.ClientMonitor;
import app.notes.list.AppHelpers;
import app.launcher.AuthorizationManager;
import app.launcher.LauncherConfig;
import app.contacts.model.ContactCard;
import app.contacts.model.ContactPage;
import app.storage.FileStore;
import app.storage.ImageStore;
import customization.icons.IconCache.IconState;
import http.message.HttpRequest2;
import http.message.RequestContext;
import launcher.util.CircleDrawable;
import launcher.util.EventBus;
import launcher.util.LauncherLog;
import launcher.util.UiUtils.DensityBucket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

//class that performs customization icon updates and provides cached icons
public class IconManager  implements CustomizationRequest.ConfigCallback, IconFetcher.IconCallback 
{
  //singleton instance
  public static IconManager instance = new IconManager(); 
  public CustomizationRequest customizationRequest; //used to send icon config request  
  public IconFetcher iconFetcher; //used to download icons
  //used to store icon timestamps and load/save icons from / to local FS
  public IconCache iconCache; 
  
  public Pair<DensityBucket, DensityBucket> lastFallback = null; //cache last fallback calculation  
  public PriorityQueue<ContactCard> pendingQueue; //queue of icon pending update
  /**
   * Null makes pendingQueue fall back to ContactCard's natural ordering.
   */
  public IconComparator iconComparator = null; //used by pendingQueue to sort icons
  public ContactCard currentRequest; //icon for pending update last requested 
  //update status, value is true while icon set update is in progress
  public AtomicBoolean updating;
  //value is false if response from customization wasn't received
  public boolean hasReceivedConfig;
  //true if the service has server clusters configured
  public final boolean configured;
  //true if customization is enabled
  public boolean enabled;
  
  //Constructor - make service object
  public IconManager()
  {
    customizationRequest = new CustomizationRequest(this);
    iconFetcher = new IconFetcher(this);    
    updating = new AtomicBoolean(false);
    hasReceivedConfig = false;
    Context ctx = AuthorizationManager.getInstance().getContext();
    //check if service endpoint is configured
    configured = AppHelpers.getServerClusters("com.garrobex.gdservice.launcher-customization").isEmpty() != true;
    // The concrete type must be MemoryIconCache, since getIcon, onIconFetched and
    // IconCache.clearIcons cast to it.
    iconCache = new MemoryIconCache(new ImageStore(ctx, "icons"));
    enabled = LauncherConfig.config.getBoolean("customizationEnabled", false);
        
    //clean customization data if service not configured : prevent from showing inconsistent state
    if (configured != true)
    {
      LauncherLog.logInfoTagged(this, "Customization Service",  "Customization service not configured for this environment. Clear customization data if available");
      LauncherConfig.enableCustomization(false);
      enabled = false;
      // The cached set is copied because clearIcons removes keys from the map behind that view
      // while iterating it.
      iconCache.clearIcons(new HashSet<>(iconCache.getCachedResolutions()));
    }
  }
   
  //returns icon requested for specific DensityBucket. 
  public Drawable getIcon(DensityBucket _resolution, IconState _state)
  {
    //use fallback resolution if there is no cached icons
    if (iconCache.timestamps.resolutionTimestamps.containsKey(_resolution) != true)
    {
      // lastFallback pairs the requested bucket with the chosen cached one. It is reused only if
      // the request matches and the chosen bucket is still cached. 551 and 626 reset it whenever
      // the cached set changes.
      Pair<DensityBucket, DensityBucket> fallback = lastFallback;
      DensityBucket fallbackResolution = DensityBucket.UNKNOWN;
      //calculate fallback if lastFallback is switched off or was calculated for different values
      if ((fallback == null || fallback.first != _resolution) ||
          (iconCache.timestamps.resolutionTimestamps.containsKey(fallback.second) != true) )
      {
        //no icons stored at all
        if (iconCache.timestamps.resolutionTimestamps.isEmpty())
        {
          // With nothing cached, the bucket becomes UNKNOWN below and getIcon returns null.
          // Otherwise the cached buckets are sorted with ResolutionComparator and the first one
          // wins.
          fallback = null;
        }
        else
        {
          //make sorted set contains cached DensityBuckets that satisfied by priority for required resolution
          List<DensityBucket> cachedResolutions = new ArrayList<>(iconCache.getCachedResolutions());
          //closest resolution below target resolution that has maximum size has hi priority comparing
            //to other resolutions
          Collections.sort(cachedResolutions, new ResolutionComparator(_resolution));
          //first is selected as fallback
          fallback = new Pair<>(_resolution, cachedResolutions.get(0));
        }
        //cache fallback
        lastFallback = fallback;
      }
      //use selected fallback
      if (lastFallback != null)
      {
        fallbackResolution = lastFallback.second;
      }
      LauncherLog.logInfoTagged(this, "Customization Service",
          "Icon with required density " + _resolution + " doesn't exists, using " + fallbackResolution + " as fallback");
      _resolution = fallbackResolution; 
    } 
    //UNKNOWN DensityBucket result in null Drawable
    if (_resolution == DensityBucket.UNKNOWN)
    {
      return null;
    }
    //need to update drawables cache if required resolution was changed
    if (_resolution != ((MemoryIconCache)iconCache).currentResolution || 
        ((MemoryIconCache)iconCache).drawables.containsKey(_state ) != true)
    {
      FileStore store = ((MemoryIconCache)iconCache).storage;
      String fileName = IconCache.iconFileName(_resolution, _state);
      LauncherLog.logInfoTagged(ImageStore.class, "LAUNCHER_LIB", "readDrawable name:" + fileName);
      Drawable drawable;
      InputStream stream = null;
      try
      {
        stream = store.open(fileName);
        drawable = BitmapDrawable.createFromStream(stream, null);
      }
      catch (FileNotFoundException e)
      {
        LauncherLog.logInfoTagged(ImageStore.class, "LAUNCHER_LIB", "FileNotFoundException for " + fileName);
        drawable = null;
      }
      finally
      {
        if (stream != null)
        {
          try
          {
            stream.close();
          }
          catch (IOException e)
          {
            //ignored
          }
        }
      }
      // A failed read leaves the memory cache untouched. The memory cache holds one bucket at a
      // time, so switching bucket drops the old drawables first.
      if (drawable != null)
      {
        //reset drawables cache if update was for another resolution
        if(((MemoryIconCache)iconCache).currentResolution != _resolution)
        {
          ((MemoryIconCache)iconCache).clearResolution(((MemoryIconCache)iconCache).currentResolution);
        }
        //storage icon resolution
        ((MemoryIconCache)iconCache).currentResolution = _resolution;
        ((MemoryIconCache)iconCache).drawables.put(_state, drawable);
      }
      return drawable;
    }
    return ((MemoryIconCache)iconCache).drawables.get(_state);       
  }

  //callback implementation : called by IconFetcher
  public void onIconFetched(ContactCard _card)
  {
    //failed to download customization
    if (_card == null || _card.image == null)
    {
      // currentRequest is always set by fetchNextIcon before the request that leads here.
      LauncherLog.logErrorTagged(this, "Customization Service" , "Request for icon " + currentRequest.name + " failed");
      fetchNextIcon();
      return;
    }
    LauncherLog.logInfoTagged(this, "Customization Service",
        "Request for icon " + currentRequest.name + " succeeded"); 
    boolean succeeded = false;
    //decode downloaded icon
    byte[] decodedString = Base64.decode(_card.image, 0); 
    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
    //decoding failed
    if (bitmap == null)
    {
      LauncherLog.logErrorTagged(this, "Customization Service",
          "Decoding from Base64 for "  + currentRequest.name + " failed.");
    }
    else
    {
      // This bucket's drawables are dropped from memory before the files are rewritten, so getIcon
      // reloads the new ones.
      String fileName = IconCache.iconFileName(_card.type, IconState.ACTIVE);
      // The IDLE file is the ACTIVE bitmap drawn with alpha 128 of 255, about half opacity.
      String faddedFilename = IconCache.iconFileName(_card.type, IconState.IDLE);
      
      ((MemoryIconCache)iconCache).clearResolution(_card.type);
      
      //used to resize received Drawable
      CircleDrawable drawable = new CircleDrawable(bitmap);
      
      //made Bitmap for active state
      Bitmap sizeBitmap = Bitmap.createBitmap(
          drawable.intrinsicWidth,
          drawable.intrinsicHeight,
          Bitmap.Config.ARGB_8888
      );
      //create for canvas
      Canvas sizeCanvas = new Canvas(sizeBitmap);
      //resize to canvas size
      drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
      //draw to canvas
      drawable.draw(sizeCanvas);
      
      //faded bitmap
      Bitmap fadedBitmap = Bitmap.createBitmap(sizeBitmap.getWidth(), sizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      //created new canvas
      Canvas fadeCanvas = new Canvas(fadedBitmap);
      //prepare pain thet will be used to fade bitmap
      Paint paint = new Paint();
      //set alpha level
      paint.setAlpha(128);
      //draw bitmap with paint
      fadeCanvas.drawBitmap(sizeBitmap, 0, 0, paint);
      
      //try to write active
      boolean result = ((MemoryIconCache)iconCache).storage.saveImage(fileName , sizeBitmap);
      //try to write inactive
      result &= ((MemoryIconCache)iconCache).storage.saveImage(faddedFilename, fadedBitmap);
      
      LauncherLog.logInfoTagged(iconCache, "Customization Service",
          "Storing icon for " + _card.type + " result : " + (result ? "succeeded" : "failed"));
      //update timestamps for specified DensityBucket
      if (result == true)
      {
        // Both files must save because of result &=. Otherwise the timestamp stays old, and the
        // next config fetches this icon again.
        Map<DensityBucket, Long> stored = iconCache.timestamps.resolutionTimestamps;
        stored.put(_card.type , _card.timestamp);
        iconCache.timestamps.store();
        succeeded = true;
      }
    
      if (succeeded == true)
      {
        // A new bucket may now be a better fallback. The event makes listeners reload icons.
        lastFallback = null;
        EventBus.EventType event = new EventBus.EventType("customization_icon_update");
        EventBus.bus.post(event, EventBus.EventType.class, "customization_icon_update");
      }
      else
      {
        LauncherLog.logErrorTagged(this, "Customization Service" , "Storing icon " + currentRequest.name + " failed.");
      }
    }
    //continue update
    fetchNextIcon();
  }
  
  ////callback implementation : called by CustomizationRequest
  public void onCustomizationReceived(ContactPage _config)
  {
    //failed to download customization : exit
    if (_config == null)
    {
      // hasReceivedConfig stays false on failure.
      updating.set(false);
      return;
    }
    hasReceivedConfig = true;
    boolean wasEnabled = enabled;
    enabled = _config.hasMore;
    LauncherConfig.enableCustomization(enabled);
    // The state change is posted only on a transition from enabled to disabled. When disabled,
    // cached icons are kept and nothing is fetched.
    if (enabled != true && wasEnabled == true)
    {
      LauncherLog.logInfoTagged(this, "Customization Service", "Customization service disabled");
      EventBus.postStateChange(enabled, "customization_state_changed");
    }
    //customization disabled : exit
    if (enabled != true)
    {
      return;
    }
    
    //queue initial capacity equals number of received icons
    final PriorityQueue<ContactCard> queue = 
            new PriorityQueue<>(Math.max(_config.contacts.size(), 1), iconComparator);
    
    //begin update
    //create list of already downloaded icons : used for resolutions that are not received 
    final Set<DensityBucket> toRemove = new HashSet<>(iconCache.getCachedResolutions());
    
    // An empty contacts list still gives a valid queue, because the capacity above is kept at
    // least 1 and PriorityQueue rejects less. Every cached bucket then stays in toRemove and is
    // cleared.
    LauncherLog.logInfoTagged(this, "Customization Service", "Customization icon set update started");
    //parse received contacts for supported density
    for (ContactCard contact : _config.contacts)
    {
      //contact from received data is removed from list of icons that will be cleared 
      toRemove.remove(contact.type);
      //if contact should be updated or added
      boolean needsUpdate;
      if (contact.type == DensityBucket.UNKNOWN)
      {
        LauncherLog.logErrorTagged(iconCache, "Customization Service", "Unknown icon resolution");
        needsUpdate = false;
      }
      else
      {
        Map<DensityBucket, Long> stored = iconCache.timestamps.resolutionTimestamps;
        // A bucket is fetched when it is not cached or its stored timestamp is older. Equal
        // timestamps skip the download.
        needsUpdate = stored.containsKey(contact.type) != true || stored.get(contact.type) < contact.timestamp;
      }
      if (needsUpdate)
      {
        queue.add(contact);
      }
    }
    LauncherLog.logInfoTagged(this, "Customization Service", "Customization icon set update : " + 
        "added/updated " + queue.size() + "; removed " + toRemove.size() + ";");
  
    //remove cached icons for missing data 
    if (toRemove.isEmpty() != true)
    {
      iconCache.clearIcons(toRemove);
      lastFallback = null;
      EventBus.EventType event = new EventBus.EventType("customization_icon_update");
      EventBus.bus.post(event, EventBus.EventType.class, "customization_icon_update");
    }
    
    if (queue.isEmpty() != true)
    {
      // updating stays true until fetchNextIcon finds the queue empty. Each fetch triggers the
      // next from onIconFetched, one request at a time in queue order.
      updating.set(true);
      //storing data used to process update
      pendingQueue = queue;
            
      LauncherLog.logInfoTagged(this, "Customization Service", "Icon set update started");
      //start update chain
      fetchNextIcon();
    }
  }
  
  /**
   * This is only reached after onCustomizationReceived has assigned pendingQueue.
   */
  public final void fetchNextIcon()
  {
    //stop update if all icons were processed
    if (pendingQueue.isEmpty() == true)
    {
      LauncherLog.logInfoTagged(this, "Customization Service", "Icon set update finished");
      updating.set(false);
      return;
    }
    //get next icon
    currentRequest = pendingQueue.poll();
    LauncherLog.logInfoTagged(this, "Customization Service", "Start fetching icon " + currentRequest.name);
    //start icon request
    HttpRequest2 request = HttpRequest2.get("com.garrobex.gdservice.launcher-customization", currentRequest.uri, null);
    // The response goes to IconFetcher.onResponse, which calls onIconFetched and so continues the
    // chain.
    ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(request, iconFetcher, iconFetcher.client));
  }
 
  //class implements Comparator interface and compares icons
  public static class IconComparator implements Comparator<ContactCard>
  {
    public final ResolutionComparator resolutionComparator;
    
    public IconComparator(DensityBucket _resolution)
    {
      resolutionComparator = new ResolutionComparator(_resolution);
    }
    
    @Override
    public int compare(ContactCard _contact1, ContactCard _contact2)
    {
      return resolutionComparator.compareResolutions(_contact1.type, _contact2.type);
    }
  }
  
//class implements Comparator interface and compares DensityBucket based on icon resolution
  public static class ResolutionComparator implements Comparator<DensityBucket>
  {
    public final DensityBucket resolution;
    
    public ResolutionComparator(DensityBucket _resolution)
    {
      this.resolution = _resolution;
    }
    
    /**
     * Ranks a bucket by its distance from the target in declaration order, capped at 2, so buckets
     * two or more steps away count as equally far.
     */
    public int compareResolutions(DensityBucket _res1, DensityBucket _res2)
    {
      //Less priority assigned for remote DensityBucket. Actually 2 steps has critical factor.
      int res1 = Math.min(Math.abs(_res1.compareTo(resolution)), 2);
      int res2 = Math.min(Math.abs(_res2.compareTo(resolution)), 2);
      
      // Smaller distance sorts first. On a tie the later-declared bucket comes first because _res2
      // is compared to _res1. For example, with the target at position 3, positions 2 and 4 both
      // have distance 1, and 4 is chosen.
      int diff = res1 - res2;
      if (diff != 0)
      {
        return diff;
      }
      else
      {
        //target or closest values received.
        //Compare with target value, select biggest (and closest)
        return _res2.compareTo(_res1);
      }
    }
    
    @Override
    public int compare(DensityBucket _res1, DensityBucket _res2)
    {
      return compareResolutions(_res1, _res2);
    }
  }
}
