/*
 * Decodes one item image on a worker thread through ImageLoader.decodeImage and stores it in the
 * owner's shared cache. On the UI thread it hands the bitmap to the callback's showBitmap, but
 * only if the view still shows the same item. ImageLoader.loadImage starts this task on a cache
 * miss; failures are kept in error and shown as an error dialog.
 */
package talverix.android.apps.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;

class BitmapLoadTask extends AsyncTask {
    
    final ImageLoader owner;
    final String cacheKey;
    final String itemCode;
    final int position;
    /**
     * The three flags go to decodeImage in this order: highRes adds the star overlay, withBorder
     * selects the item_higres column and useJoin queries the EAN join.
     */
    final boolean highRes;
    final boolean withBorder;
    final boolean useJoin;
    final CartImageCallback callback;
    
    private Exception error;
    
    BitmapLoadTask(ImageLoader owner, String cacheKey, String itemCode, int position, boolean highRes, boolean withBorder, boolean useJoin, CartImageCallback callback) {
        
        super();
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.itemCode = itemCode;
        this.position=position;
        this.highRes = highRes;
        this.withBorder = withBorder;
        this.useJoin = useJoin;
        this.callback = callback;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        
            return loadBitmap((String[])params);            
    }
    
    @Override
    protected void onPostExecute(Object object) {
        
      deliverBitmap((Bitmap)object);        
    }   
    
    
    protected Bitmap loadBitmap( String... params) {
        
        BitmapWrapper bitmapWrapper = null;
        Bitmap bitmap = null;
        
        try {
                
                
                synchronized (owner.cache) {
                    
                    owner.cache.get(cacheKey);
                }
                
                // the cached entry is not reused here, the image is always decoded again
                Bitmap bi = owner.decodeImage(itemCode, position, highRes, withBorder, useJoin);
                bitmapWrapper = new BitmapWrapper(bi);
                
                synchronized (owner.cache) {
                    // When decodeImage returns null, as with no matching row, a zero-size wrapper
                    // around null is cached, and later loadImage calls hit that entry.
                    owner.cache.put(cacheKey, bitmapWrapper);
                }
                
            
                bitmap = bitmapWrapper.getBitmap();
            }
            catch (Exception e) {
                
                error = e;
            }
            
            return bitmap;
     
    }
    
    protected void deliverBitmap(Bitmap bitmap) {
        
            if (error == null) {
                
                // do RUI binding only if itemID didn't change in the meantime
                if (callback.getViewTag() != null && callback.getViewTag().equals(itemCode)) {
                    // bitmap is null when the item had no image row.
                    callback.showBitmap(position, bitmap);
                }
            }
            else {
                
                LogUtils.showErrorDialog(owner.activity, "setStdBindViewImage", error, true);
        }
    }
}
