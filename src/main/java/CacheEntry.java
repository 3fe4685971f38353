/**
 * Holds a cache key, its cached image, the image's size and the time it was last used.
 */
public class CacheEntry {
    public Object key;

    public ImageHolder image;

    public long timestamp;

    public int size;

    public CacheEntry(Object a_key, ImageHolder a_image, int a_size, long a_time) {
        key = a_key;
        image = a_image;
        size = a_size;
        timestamp = a_time;
    }
}
