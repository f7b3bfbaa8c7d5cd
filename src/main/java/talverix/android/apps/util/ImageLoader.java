/*
 * Entry point for loading item images asynchronously into a per-instance LRU cache sized to one
 * eighth of the heap limit in kilobytes. Each public load method builds a cache key and answers
 * from the cache at once on a hit. On a miss it starts one of the AsyncTask loaders on the
 * executor; those tasks read through the activity's ContentResolver, store their result under that
 * key and call back on the UI thread. This class and the tasks lock on the cache object around
 * lookups and stores. decodeImage is the decoding step used by BitmapLoadTask.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.font.BitmapUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    
    
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Example: a 256 MB heap limit gives maxMemory 262144 and cacheSize 32768, that is 32 MB of
     * weight as counted by BitmapCache.
     */
    final int cacheSize = maxMemory / 8;
    
    
    /**
     * Shared by every task of this loader; it is a raw LruCache, so values are cast back to
     * BitmapWrapper on each get.
     */
    LruCache cache = new BitmapCache(this, cacheSize);
    
    Activity activity;
    
    private ExecutorService executor;
    
    public ImageLoader(Activity activity) {
        
        this.activity = activity;
        // Uses one worker thread per available processor; idle threads end on their own.
        int threads = Runtime.getRuntime().availableProcessors();
        // The queue is unbounded, so tasks are never rejected and wait when all threads are busy.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
        LogUtils.debug(this, "StandardStyleGarticulCursorAdapter", "LRUCache maxMemory=" + maxMemory + "Kb" + " cacheSize=" + cacheSize + "Kb");
    }
    
    /**
     * Runs every loader task on the given executor instead of creating a pool.
     */
    public ImageLoader(Activity activity, ExecutorService executorService) {
        
        this.activity = activity;
        this.executor = executorService;
        
        LogUtils.debug(this, "StandardStyleGarticulCursorAdapter", "LRUCache maxMemory=" + maxMemory + "Kb" + " cacheSize=" + cacheSize + "Kb");
        
    }
    
    public void clearCache(){
        
        cache.evictAll();
    }
    
    public LruCache getCache() {
        
        return cache;
    }
    
    public void loadImage(String itemCode, int size, boolean hiresIndicator, boolean hires, CartImageCallback callback) {
        
        loadImage(itemCode, size, hiresIndicator, hires, false, callback);
        
    }
    
    public void loadImage(String itemCode, int size, boolean hiresIndicator, boolean hires, boolean supplement, CartImageCallback callback) {
        
        // Same key format as loadItemImage, so for code A100 and number 3 both methods use
        // "A100_3".
        String key = itemCode + "_" + size;
        
        BitmapWrapper bitmapWrapper = null;
        
        synchronized (cache) {
            
            bitmapWrapper = (BitmapWrapper) cache.get(key);
        }
        
        
        if (bitmapWrapper != null) {
            
            // A hit goes to showResult, while a freshly decoded image arrives through showBitmap
            // in BitmapLoadTask.
            callback.showResult(size, bitmapWrapper);
        }
        else {
            
            // The arguments map onto decodeImage: hiresIndicator adds the star overlay, hires
            // selects item_higres and supplement queries the EAN join.
            new BitmapLoadTask(this, key, itemCode, size, hiresIndicator, hires, supplement, callback).executeOnExecutor(executor, new String[0]);
        }
    }
    
    
    
    public void loadItemImage(String itemCode, int position, CartImageCallback callback) {
        
        String key = itemCode + "_" + position;
        
        BitmapWrapper bitmapWrapper = null;
        
        synchronized (cache) {
            
            bitmapWrapper = (BitmapWrapper) cache.get(key);
        }
        
        if (bitmapWrapper != null) {
            
            callback.showResult(position, bitmapWrapper);
        }
        else {
            
            // On a miss, ItemImagesLoadTask calls callback.refresh() before it starts loading.
            new ItemImagesLoadTask(this, callback, key, itemCode, position).executeOnExecutor(executor, new String[0]);
        }
    }
    
    //load color from table relaeted: ITEMS_IMAGES_360C
    public void loadColorImage(String itemCode, String colorCode, int position, CartImageCallback callback) {
        
        // Example key: item A100, color 07 and position 2 give "A100_07_2".
        String key = itemCode + "_" + colorCode + "_" + position;
        
        BitmapWrapper bitmapWrapper = null;
        
        
        synchronized (cache) {
            
            bitmapWrapper = (BitmapWrapper) cache.get(key);
        }
        
        if (bitmapWrapper != null) {
            
            callback.showResult(position, bitmapWrapper);
        }
        else {
            
            new ColorImagesLoadTask(this, key, itemCode, colorCode, callback, position).executeOnExecutor(executor, new String[0]);
        }
    }
    
    
    /**
     * Called on a worker thread; exceptions from the query or from decoding propagate to the
     * calling task. Only the first matching row is decoded, with decodeSampledBytes at scaleSize
     * by scaleSize and then scaleToSize. With no row it returns null.
     */
    Bitmap decodeImage(String itemCode, int scaleSize, boolean hiresIndicator, boolean hires, boolean supplement) {
        
        Bitmap bi = null;
        
        Cursor cursor = null;
        
        try {
            
            String imageColumn = hires ? "item_higres" : "item_lowres";
            
            // supplement switches the lookup from item codes to EAN codes by matching itemCode
            // against codean in the EAN/image join.
            if (supplement) {
                cursor = activity.getContentResolver().query(Constants.JOIN_EANS_IMAGES, new String[] { imageColumn }, Constants.columnName(Constants.TABLE_POS_EANS, "codean") + " = ?", new String[] { itemCode }, null);
            }
            else {
                cursor = activity.getContentResolver().query(Constants.TABLE_POS_ITEMS_IMAGES, new String[] { imageColumn }, Constants.columnName(Constants.TABLE_POS_ITEMS_IMAGES, "item_code") + " = ?", new String[] { itemCode }, null);
                
            }
            
            while (cursor.moveToNext()) {
                
                byte[] byteArray = cursor.getBlob(cursor.getColumnIndexOrThrow(imageColumn));
                
                Bitmap bitmap = BitmapUtils.decodeSampledBytes(byteArray, scaleSize, scaleSize);
                bi = BitmapUtils.scaleToSize(bitmap, scaleSize);
                
                // display the hires indicator if necessary
                if (hiresIndicator && bi != null) {
                    Bitmap overlayImage = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.star_big_on);
                    
                    bi = BitmapUtils.overlayBitmap(bi, overlayImage);
                }
                break;
            }
        }
        finally {
            // cursor stays null if the query itself throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return bi;
    }
    
    
    
    public void loadBackground(String itemCode, int sampleSize, CartImageCallback callback) {
        
        // The bg_ prefix keeps background entries apart from image entries: "bg_A100_2" versus
        // "A100_2".
        String key = "bg_" + itemCode + "_" + sampleSize;
        
        BitmapWrapper bitmapWrapper = null;
        
        synchronized (cache) {
            bitmapWrapper = (BitmapWrapper) cache.get(key);
        }
        
        if (bitmapWrapper != null) {
            
            callback.setBackground(sampleSize, bitmapWrapper);
        }
        else {
            
            new BackgroundImageLoadTask(this, key, itemCode, sampleSize, callback).executeOnExecutor(executor, new String[0]);
        }
    }
    
    /**
     * An inner class, so tasks create it with owner.new; the loaders check its type to choose a
     * fallback instead of an error dialog.
     */
    public class ImageNotFoundException extends Exception {
        
        public ImageNotFoundException(String table, String itemCode) {
            
            super("No images found in table [" + table + "] for codart [" + itemCode + "]");
        }
    }
    
    
}
