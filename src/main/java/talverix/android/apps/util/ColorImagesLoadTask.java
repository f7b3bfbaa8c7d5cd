/*
 * Loads all stored images of one item in one color on a worker thread. On a cache miss it reads
 * every item_higres blob for the item and color code from TABLE_ITEMS_IMAGES_360C in seqno order.
 * It keeps the blobs as raw chunks in a BitmapWrapper, caches that and passes it to the callback's
 * showResult. When the table has no rows for the pair it raises ImageNotFoundException, and
 * delivery then marks the shared view as having no colors and falls back to
 * ImageLoader.loadItemImage for the same item and position. Other failures end in an error dialog.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;

class ColorImagesLoadTask extends AsyncTask {
    
    final ImageLoader owner;
    final String cacheKey;
    final String itemCode;
    final String colorCode;
    final CartImageCallback callback;
    final int position;
    private Exception error;
    
    ColorImagesLoadTask(ImageLoader owner, String cacheKey, String itemCode, String colorCode, CartImageCallback callback, int position) {
        
        super();
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.itemCode = itemCode;
        this.colorCode = colorCode;
        this.callback = callback;
        this.position = position;
    }
    
    
    
    @Override
    protected Object doInBackground(Object[] params) {
        
            return loadColorImages((String[])params);            
    }
    
    @Override
    protected void onPostExecute(Object object) {
        
      deliverImages((BitmapWrapper)object);        
    }   
    
    
    protected BitmapWrapper loadColorImages( String... params) {
        
        BitmapWrapper bitmapWrapper = null;
        
                
            
            try {
                
                
                synchronized (owner.cache) {
                    
                    // Looked up again on the worker thread because another task may have stored
                    // the same key after ImageLoader's lookup.
                    bitmapWrapper = (BitmapWrapper) owner.cache.get(cacheKey);
                }
                
                if (bitmapWrapper == null) {
                    
                    // Created before the query so chunks can be added; on any failure it is
                    // replaced by null.
                    bitmapWrapper = new BitmapWrapper();
                    
                    Activity act = owner.activity;
                    
                    String[] projection = { "seqno", "item_higres" };
                    String selection = "item_code = ? AND color_code = ?";
                    String[] selectionArgs = new String[] { itemCode, colorCode };
                    String sortOrder = "seqno ASC";
                    
                    Cursor cursor = act.getContentResolver().query(Constants.TABLE_ITEMS_IMAGES_360C, projection, selection, selectionArgs, sortOrder);
                    try {
                    
                    // An empty result becomes an ImageNotFoundException rather than an empty
                    // wrapper, and that exception is what triggers the fallback in deliverImages.
                    if (cursor.getCount() <= 0) {                          
                        cursor.close();
                        
                        throw owner.new ImageNotFoundException(Constants.TABLE_ITEMS_IMAGES_360C.toString(), itemCode);
                        
                    }
                    
                    // At least one row exists here, so moveToFirst followed by do-while reads
                    // every row in seqno order.
                    cursor.moveToFirst();
                    
                    int columnIndex = cursor.getColumnIndexOrThrow("item_higres");
                    do {
                        
                        byte[] byteArray = cursor.getBlob(columnIndex);
                        bitmapWrapper.addChunk(byteArray);
                        
                    }
                    while (cursor.moveToNext());
                    
                    // The wrapper is cached with undecoded bytes; its weight is the sum of each
                    // chunk's kilobytes, each rounded down.
                    synchronized (owner.cache) {
                        
                        owner.cache.put(cacheKey, bitmapWrapper);
                    }
                    } finally {
                        cursor.close();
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
            else {
                
                // The fallback runs from color images to loadItemImage, which can in turn fall
                // back to a single image through loadImage.
                if (error instanceof ImageLoader.ImageNotFoundException) {
                    
                    // Without a shared view, nothing is shown and no fallback starts.
                    if (callback.getSharedView() != null) {
                        
                        callback.getSharedView().setFoundColors(false);
                        
                        owner.loadItemImage(itemCode, position, callback);
                    }
                }
                else {
                    
                    LogUtils.showErrorDialog(owner.activity, "setStdBindViewImage", error, true);
                }
        }
    }
    
}
