/*
 * Passes an image-load result, delivered through the two-argument handle callback, to the target
 * chosen at construction. An ImageDisplay receives a bitmap or a list of byte chunks together with
 * the request's hash code. A plain View only gets a bitmap background through setBackground. The
 * display methods write to sharedView, so they need the ImageDisplay constructor.
 */
package talverix.android.apps.modules.pos.cart.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import talverix.android.apps.modules.pos.cart.sharedviews.ImageDisplay;
import talverix.android.apps.util.BitmapWrapper;
import talverix.android.apps.util.callback.Callback2;

import java.util.ArrayList;

public class CartImageCallback
   extends Callback2
{
   /**
    * Exactly one of these two fields is set, by whichever constructor was used; the other stays
    * null.
    */
   private ImageDisplay     sharedView;
   private View             view;
   
   /* Handle the callbak.
    */
   @Override
   public void handle(Object hashCode, Object bitmap)
   {
      // hashCode must be an Integer and bitmap a Bitmap.
      showBitmap((Integer)hashCode, (Bitmap)bitmap);
   }
   
   /* Constructor */
   public CartImageCallback(ImageDisplay layout_sv)
   {
      sharedView = layout_sv;
   }
   
   /* Constructor */
   public CartImageCallback(View view)
   {
      this.view = view;
   }
   
   public String getViewTag()
   {      
      // The shared view wins when present; the result is null when there is no view or it has no
      // tag.
      View v = (sharedView != null?(View)sharedView:view);     
      return v == null?null:(v.getTag() == null?null:v.getTag().toString());
   }
   
   public ImageDisplay getSharedView()
   {
      return sharedView;
   }

   /* Refresh the image.
    */
   public void refresh()
   {
      sharedView.showLoading();
   }
   
   /* Show the bitmap into de image view.
    */
   public void showBitmap(Integer old_hc, Bitmap item)
   {
      // The hash code is unboxed, so a null old_hc fails here.
      sharedView.setBitmap(item, old_hc.intValue(), true);
   }
   
   public void showItems(Integer old_hc, ArrayList items)
   {
      sharedView.setImageBytes(old_hc.intValue(), items, true);
   }
   
   public void showResult(Integer id, BitmapWrapper wrapper)
   {
      // A chunked result goes to setImageBytes as a list; otherwise the single bitmap is shown.
      if (wrapper.hasChunks())
         showItems(id, wrapper.getChunks());
      else
         showBitmap(id, wrapper.getBitmap());
   }
   
   
   public void setBackground(Integer old_hc, BitmapWrapper item)
   {
      // Only the View constructor sets view, so on an ImageDisplay instance this does nothing.
      if (view != null)
         view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), item.getBitmap()));
   }

}
