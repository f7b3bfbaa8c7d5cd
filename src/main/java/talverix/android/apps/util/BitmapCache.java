/*
 * Weighs each cached BitmapWrapper by its kilobyte count, so the LRU limit passed in as cacheSize
 * is measured in kilobytes; a null value counts as zero.
 */
package talverix.android.apps.util;

import android.util.LruCache;

class BitmapCache extends LruCache<String, BitmapWrapper> {
    
    
    final ImageLoader owner;
    
    BitmapCache(ImageLoader owner, int cacheSize) {
        super(cacheSize);
        this.owner = owner;
    }
    
    @Override protected int sizeOf(String key, BitmapWrapper value) {
        return entrySize(key, value);    
    }
    
    protected int entrySize(String key, BitmapWrapper value) {
        return value != null ? value.getByteSize() : 0;
    }    
    
}
