/*
 * Loads the full image set of one item on a worker thread. On a cache miss it reads every
 * item_higres blob for the item code from TABLE_ITEMS_IMAGES_360 in seqno order into a chunked
 * BitmapWrapper, caches it and passes it to the callback's showResult. Before the background work
 * it calls the callback's refresh. When the item has no rows it raises ImageNotFoundException, and
 * delivery falls back to ImageLoader.loadImage for a single high-resolution image. Other failures
 * end in an error dialog.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;

class ItemImagesLoadTask extends AsyncTask {
    
    final ImageLoader owner;
    final CartImageCallback callback;
    final String cacheKey;
    final String itemCode;
    final int position;
    
    private Exception error;
    
    ItemImagesLoadTask(ImageLoader owner, CartImageCallback callback, String cacheKey, String itemCode, int position) {
        
        super();
        this.owner = owner;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.itemCode = itemCode;
        this.position=position;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        
            return loadItemImages((String[])params);            
    }
    
    @Override
    protected void onPostExecute(Object object) {
        
      deliverImages((BitmapWrapper)object);        
    }
    
    
    /**
     * Runs before doInBackground, and only on cache misses, because loadItemImage answers hits
     * itself.
     */
    protected 	void	onPreExecute(){
        
        callback.refresh();
    }
    
    protected BitmapWrapper loadItemImages( String... params) {
        
        BitmapWrapper bitmapWrapper = null;
        
            
            try {
                
                
                synchronized (owner.cache) {
                    
                    bitmapWrapper = (BitmapWrapper) owner.cache.get(cacheKey);
                }
                
                if (bitmapWrapper == null) {
                    
                    Activity act = owner.activity;
                    
                    Cursor cursor = act.getContentResolver().query(Constants.TABLE_ITEMS_IMAGES_360, new String[] { "seqno", "item_higres" }, "item_code = ?", new String[] { itemCode }, "seqno ASC");
                    
                    // This check sits outside the try/finally, so the cursor must be closed here
                    // before throwing.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        
                        throw owner.new ImageNotFoundException(Constants.TABLE_ITEMS_IMAGES_360.toString(), itemCode);
                    }
                    else {
                        try {
                        bitmapWrapper = new BitmapWrapper();
                        
                        // At least one row exists, so moveToFirst plus do-while visits every row
                        // in seqno order.
                        cursor.moveToFirst();
                        
                        int columnIndex = cursor.getColumnIndexOrThrow("item_higres");
                        do {
                            
                            byte[] byteArray = cursor.getBlob(columnIndex);
                            bitmapWrapper.addChunk(byteArray);
                            
                        }
                        while (cursor.moveToNext());
                        
                        synchronized (owner.cache) {
                            
                            owner.cache.put(cacheKey, bitmapWrapper);
                            
                            // LruCache evicts an entry heavier than its whole limit straight after
                            // the put; for example, chunks totalling 40000 KB against a 32768 KB
                            // cache leave get returning null. The wrapper is still returned and
                            // shown, just not cached.
                            if(owner.cache.get(cacheKey) == null){                                
                                
                                System.err.println("**** WARNING: bitmap too large to fit into cache "+bitmapWrapper);
                            }
                        }
                        
                        } finally {
                            cursor.close();
                        }
                        
                    }
                }
            }
            catch (Exception e) {
                
                error = e;
                bitmapWrapper=null;
            }
            
            return bitmapWrapper;
     
    }
    
    protected void deliverImages(BitmapWrapper bitmapWrapper) {
        
        
            
            if (error == null) {
                
                // do RUI binding only if cart line didn't change in the meantime
                if (callback.getViewTag() != null && callback.getViewTag().equals(itemCode)) {
                    
                    callback.showResult(position, bitmapWrapper);
                }
            }
            // if product does not have images in ITEMS_IMAGES_360, try to load a single image from ITEMS_IMAGES
            else {
                
                if (error instanceof ImageLoader.ImageNotFoundException ) {
                    
                    // Falls back with no star overlay, the item_higres column and no EAN join;
                    // position serves as the decode size and yields the same key, such as
                    // "A100_3".
                    owner.loadImage(itemCode, position, false, true, callback);
                }
                else {
                    
                    // Any other exception, including a failed query, is reported as an error
                    // dialog.
                    LogUtils.showErrorDialog(owner.activity, "setStdBindViewImage", error, true);
                }
        }
    }
}
