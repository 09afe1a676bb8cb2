/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, sized to an eighth of the
 * maximum heap.
 */
package image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private final int maxCacheSize;
    private final int cacheSize;

    private LruCache<String, Bitmap> cache;

    private static ImageCache instance;

    private ImageCache() {

        // Sizes are in kilobytes: with a 256 MB heap limit, maxCacheSize is 262144 and the cache
        // holds 32768 KB.
        maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cacheSize = maxCacheSize / 8;

        // sizes are counted in kilobytes
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each bitmap costs at least 1 KB, so bitmaps under 1024 bytes still count; a
                // 100x100 ARGB_8888 bitmap has 40000 bytes and costs 39 KB.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static ImageCache getInstance() {

        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {

        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap value) {

        cache.put(key, value);
    }
}
