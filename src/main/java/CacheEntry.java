/**
 * Holds a cached value together with its owning image, its size, and the time it was stored.
 */
public class CacheEntry {
    public Object value;

    public ImageHolder owner;

    public long timestamp;

    public int size;

    public CacheEntry(Object a_obj, ImageHolder a_owner, int a_size, long a_time) {
        value = a_obj;
        owner = a_owner;
        size = a_size;
        timestamp = a_time;
    }
}
