/*
 * Loads an item's background image off the UI thread. On a cache miss it queries the
 * item/background join for the bg_data blob that matches the item code, then decodes it, scales it
 * to sampleSize, wraps it and stores it in the owner's shared cache under cacheKey.
 * ImageLoader.loadBackground starts this task only after its own cache lookup has missed. The
 * result reaches the callback in onPostExecute on the UI thread. Any exception is kept in error
 * and becomes an error dialog instead of a callback.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.font.BitmapUtils;

    class BackgroundImageLoadTask extends AsyncTask {
    
    final ImageLoader owner;
    final String cacheKey;
    final String itemCode;
    final int sampleSize;
    final CartImageCallback callback;
    
    /**
     * Set on the worker thread when loading fails and read in deliverBackground on the UI thread;
     * null means success, even when no row matched.
     */
    private Exception error;
    
    BackgroundImageLoadTask(ImageLoader owner, String cacheKey, String itemCode, int sampleSize, CartImageCallback callback) {
            
            super();
            this.owner = owner;
            this.cacheKey = cacheKey;
            this.itemCode = itemCode;
            this.sampleSize=sampleSize;
            this.callback = callback;
        }
    
    @Override
    protected Object doInBackground(Object[] params) {
        
        // params is the empty String[] that ImageLoader passes to executeOnExecutor, so the cast
        // holds; its contents are not used.
        return loadBackground((String[])params);            
    }
    
    @Override
    protected void onPostExecute(Object object) {
        
        deliverBackground((BitmapWrapper)object);        
    }
    
    protected BitmapWrapper loadBackground( String... params) {
        
        BitmapWrapper bitmapWrapper = null;
        
        
            
            try {
                
                // Looked up again because another task for the same key may have filled the cache
                // since ImageLoader's own lookup.
                synchronized (owner.cache) {
                    
                    bitmapWrapper = (BitmapWrapper) owner.cache.get(cacheKey);
                }
                
                if (bitmapWrapper == null) {
                    
                    
                    
                    Activity act = owner.activity;
                    
                    
                    Cursor cursor = act.getContentResolver().query(Constants.JOIN_ITEMS_BGIMAGES,                            
                            new String[] { Constants.columnName(Constants.TABLE_BGIMAGES, "bg_data")},
                            Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code") + " = ?",
                            new String[] { itemCode }, null);
                    
                    
                    try {
                    // Only the first matching row is used, because the break after the put ends
                    // the loop; with no rows the wrapper stays null and null is delivered.
                    while (cursor.moveToNext()) {
                        
                        byte[] byteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("bg_data"));
                        Bitmap bi = BitmapUtils.decodeByteArray(byteArray);
                        bi = BitmapUtils.scaleToSize(bi, sampleSize);
                        bitmapWrapper = new BitmapWrapper(bi);
                        
                        synchronized (owner.cache) {
                            
                            owner.cache.put(cacheKey, bitmapWrapper);
                        }
                        
                        break;
                        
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
        
        
        
        protected void deliverBackground(BitmapWrapper bitmapWrapper) {
            
                if (error == null) {
                    
                    // do RUI binding only if cart line didn't change in the meantime
                    if (callback.getViewTag() != null && callback.getViewTag().equals(itemCode)) {
                        // bitmapWrapper is null here when no background row exists for the item.
                        callback.setBackground(sampleSize, bitmapWrapper);
                    }
                }
                else {
                    
                    LogUtils.showErrorDialog(owner.activity, "setStdBindViewImage", error, true);
            }
        }
        
    }
