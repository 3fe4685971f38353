/**
 * Loads resources by location, keeps their decoded images in a byte-limited cache, and preloads
 * queued locations on one background worker. addPending queues each valid new location under a
 * name, and requestLoad starts a worker while the applet runs and the queue is non-empty. execute
 * drains the queue front to back, preloading each location once and posting a message with its
 * name. Both load and the worker go through loadEntry, which returns a cached image or downloads,
 * unpacks and stores it, then evicts least-recently-used entries until the total is under the
 * limit.
 */
public class ResourceCache
  implements Task
{
  
  /**
   * Limit in bytes, 10 MiB (10 × 1024 × 1024); eviction keeps the summed entry sizes strictly
   * below it.
   */
  private int maxBytes = 10485760;
  private BaseApplet applet;
  private TaskRunner worker;
  private Object lock = new Object();
  private ObjectList pendingQueue = new ObjectList();
  /**
   * Display name per queued location; it is also the duplicate check in addPending, and names are
   * only ever added, so a location is queued at most once.
   */
  private ResourceMap names = new ResourceMap();
  /**
   * Used as a set of finished preloads, each key mapped to itself.
   */
  private ResourceMap preloadedKeys = new ResourceMap();
  private ResourceMap entries = new ResourceMap();
  /**
   * Counts only non-preload loads in progress, which is what isBusy reports.
   */
  private int activeCount = 0;

  public void requestLoad(BaseApplet applet)
  {
    synchronized (this.lock)
    {
      // Does nothing unless no worker exists, the applet is running and something is queued.
      if ((applet.isRunning()) && (this.pendingQueue.size() > 0) && (this.worker == null))
      {
        this.applet = applet;
        this.worker = new TaskRunner(this, MarkerStrings.workerThreadName);
        this.worker.start();
      }
    }
  }

  
  public boolean wasPreloaded(ResourceLocation key)
  {
    return (this.preloadedKeys.get(key) != null);
  }

  public boolean isBusy()
  {
    return (this.activeCount > 0);
  }

  public void addPending(ResourceLocation base, String relativePath, String name)
  {
    ResourceLocation fullKey = new ResourceLocation(base, relativePath);
    // Invalid locations and ones already named are ignored, so adding the same path twice queues
    // it once.
    if ((fullKey.isValid()) && (this.names.get(fullKey) == null))
    {
      this.names.put(fullKey, name);
      this.pendingQueue.Add(fullKey);
    }
  }

  
  private ImageHolder getCached(ResourceLocation key)
  {
    CacheEntry fce = (CacheEntry)this.entries.get(key);
    if (fce != null)
    {
      // Refreshing the timestamp on every hit makes eviction least-recently-used rather than
      // oldest-inserted.
      fce.timestamp = Util.currentTime();
      return fce.image;
    }
    else
    {
      return null;
    }
  }

  public ImageHolder load(ResourceLocation key, BaseApplet loader)
  {
    return loadEntry(key, loader, false);
  }


  
  private ImageHolder loadEntry(ResourceLocation key, BaseApplet loader, boolean isPreload)
  {
    // Preloads add 0, so background work never makes isBusy true; the finally subtracts the same
    // amount on a hit, a download or a failure.
    int incr = isPreload ? 0 : 1;
    
    try
    {
      this.activeCount += incr;
      ImageHolder image = getCached(key);
      if (image != null)
      {
        return image;
      }
      try
      {
        long t1 = Util.currentTime();
        byte[] data = ResourceLoader.download(key, loader, isPreload);
        long t2 = Util.currentTime();
        
        // The downloaded byte count, before unpacking, is what is charged against the limit.
        int size = Util.length(data);
        Util.log(new StringBuffer().append("+").append(key).append(MarkerStrings.text1).append(size).append(MarkerStrings.text2)
            .append(t2 - t1).append(MarkerStrings.text3).toString());
        ImageHolder imgOwner = ImageHolder.fromBytes(Util.unpack(data));
        CacheEntry fce = new CacheEntry(key, imgOwner, size, Util.currentTime());
        this.entries.put(key, fce);
        // The new entry has the newest timestamp, so it goes last; if it alone reaches the limit
        // it is evicted too but still returned.
        evictToLimit();
        return imgOwner;
      }
      catch (Throwable t)
      {
        // Nothing is cached on failure, so a later call tries the download again.
        Util.logError(new StringBuffer().append(MarkerStrings.loadErrorPrefix).append(key).append(MarkerStrings.text5).append(t).toString());
        return null;
      }
    }
    finally
    {
      this.activeCount -= incr;
    }
  }

  
  /**
   * Each pass sums all sizes and finds the least recently used entry, removing it while the total
   * is at or above the limit. Example: limit 100, entries 60 (time 5) and 50 (time 9): total 110
   * removes the first, the next pass returns 50.
   */
  private int evictToLimit()
  {

    while (true)
    {
      int total = 0;
      CacheEntry oldest = null;
      CacheEntry[] fces = (CacheEntry[])this.entries.values(VersionGate.entryArrayType);
      int count = Util.length(fces);
      for (int i = 0; i < count; ++i)
      {
        CacheEntry fce = fces[i];
        total += fce.size;
        if ((oldest == null) || (fce.timestamp < oldest.timestamp))
          oldest = fce;
      }
      if (total < this.maxBytes)
        return total;
      Util.log(new StringBuffer().append(MarkerStrings.evictLogPrefix).append(oldest.key).toString());
      this.entries.remove(oldest.key);
    }
  }

  public void execute()
  {
    try
    {
      while (this.applet.isRunning())
      {
        ResourceLocation front;
        synchronized (this.lock)
        {
          if (this.pendingQueue.size() <= 0)
          {
            // Cleared under the lock, so a requestLoad after this starts a new worker.
            this.worker = null;
            return;
          }
          front = (ResourceLocation)this.pendingQueue.get(0);
        }
        // A location already preloaded is only dequeued.
        if (this.preloadedKeys.get(front) == null)
        {
          loadEntry(front, null, true);
          Globals.profiler.tick();
          // Marked and announced even if loading failed and returned null, so the worker never
          // retries it.
          this.preloadedKeys.put(front, front);
          this.applet.postMessage(MarkerStrings.preloadMessageName, false, (String)this.names.get(front));
        }
        // The item stays at the front while it loads and is removed only afterwards.
        this.pendingQueue.removeAt(0);
      }
    }
    finally
    {
      // Clearing the worker lets a later requestLoad start a new one; one started already stays.
      synchronized (this.lock)
      {
        if (this.worker == TaskRunner.currentTask())
          this.worker = null;
      }
    }
  }

  
  public void setSmallLimit()
  {
    // 512 KiB (512 × 1024), with eviction applied at once.
    this.maxBytes = 524288;
    evictToLimit();
  }

  public int[] getStats()
  {
    // In order: limit, total bytes after evicting to the limit, entry count, queued count,
    // preloaded count.
    return new int[] { this.maxBytes, evictToLimit(), this.entries.size(), this.pendingQueue.size(), this.preloadedKeys.size() };
  }
}
