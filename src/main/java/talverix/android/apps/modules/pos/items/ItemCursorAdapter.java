/*
 * Shows POS items in a list, filling each row from a database cursor with the item's code,
 * description, price, discount, tax, stock, family and image. newView inflates a row once and
 * caches its child views in an ItemViewHolder, stored under a keyed view tag. bindView then fills
 * that holder for each cursor row. Rows are recycled, so bindView sets every colour on each bind
 * and does not rely on the previous row's values. Item images are loaded asynchronously by an
 * ImageLoader that the adapter owns.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import talverix.android.font.FontUtils;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.modules.pos.cart.sharedviews.ImageDisplay;
import talverix.android.apps.modules.pos.cart.sharedviews.ImageRotateView;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.apps.util.ImageLoader;

public class ItemCursorAdapter extends CursorAdapter implements Filterable {


  /**
   * Owns the loader for every row's image, so all rows share one loader.
   */
  private ImageLoader   imageLoader;
  
  
  public ItemCursorAdapter(Activity context) {
    // Starts with no cursor and no auto-requery, so no rows show until a cursor is given to the
    // adapter.
    super(context, null, false);
    imageLoader = new ImageLoader(context);
  }
  
  @Override
  public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the row layout's own size parameters are not applied against
    // the list.
    View view = inflater.inflate(R.layout.pos_items_edit_item, null);
    TextView itemDesc = (TextView)view.findViewById(R.id.pos_edit_item_desc);
    itemDesc.setTypeface(FontUtils.loadTypeface(ctx, "Roboto-Thin"));
    // Resolving the child views once here saves a findViewById on every bind.
    ItemViewHolder holder = new ItemViewHolder();
    holder.code = (TextView)view.findViewById(R.id.pos_edit_item_code);
    holder.desc = (TextView)view.findViewById(R.id.pos_edit_item_desc);
    holder.price = (TextView)view.findViewById(R.id.pos_edit_item_price);
    holder.discount = (TextView)view.findViewById(R.id.pos_edit_item_discount);
    holder.tax = (TextView)view.findViewById(R.id.pos_edit_item_tax);
    holder.stock = (TextView)view.findViewById(R.id.pos_edit_item_stock);
    holder.family = (TextView)view.findViewById(R.id.pos_edit_item_family);
    // Saves the family view's inflated colours so bindView can restore them on a recycled row
    // whose family has no colours.
    holder.familyTextColors = holder.family.getTextColors();
    holder.familyBackground = holder.family.getBackground();
    holder.image = (ImageRotateView) view.findViewById(R.id.pos_edit_item_image);
    // The holder goes under a keyed tag because bindView uses the plain tag for the row's codean.
    view.setTag(R.id.pos_items_holder_tag, holder);
    return view;
  }


  @Override
  public void bindView(View view, Context ctx, Cursor cursor) {
    
    String tag = cursor.getString(cursor.getColumnIndexOrThrow("codean"));
    // The plain tag holds the codean of the row last bound.
    view.setTag(tag);
    
    String code           = tag;
    String itemCode       = cursor.getString(cursor.getColumnIndexOrThrow("item_code"));
    String itemDesc       = cursor.getString(cursor.getColumnIndexOrThrow("item_desc"));
    String price          = cursor.getString(cursor.getColumnIndexOrThrow("price"));
    String discount       = cursor.getString(cursor.getColumnIndexOrThrow("discount"));
    String familyDesc     = cursor.getString(cursor.getColumnIndexOrThrow("family_desc"));
    String bgColor        = cursor.getString(cursor.getColumnIndexOrThrow("bg_color"));
    String txtColor       = cursor.getString(cursor.getColumnIndexOrThrow("text_color"));
    float  tax_imppor     = cursor.getFloat(cursor.getColumnIndexOrThrow("tax_imppor"));
    int    stock          = cursor.getInt(cursor.getColumnIndexOrThrow("stock"));
    
    // Always present, because newView attaches it to every row this adapter creates.
    final ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.pos_items_holder_tag);
    // Pixel size of the image slot, passed to the loader as the size to load.
    final int width             = ctx.getResources().getDimensionPixelSize(R.dimen.pos_edit_item_image_size);
    
    holder.image.setTag(code);
    holder.code.setText(code);
    holder.desc.setText(itemDesc);
    // The currency symbol is appended after the amount, e.g. price "12.50" shows as "12.50"
    // followed by a space and the configured symbol.
    holder.price.setText(price + " " + POSConfig.getString("currency_symbol"));
    holder.discount.setText(discount + "%");
    // String.valueOf on a float always gives a decimal part, e.g. 21 shows as "21.0%".
    String tax_imppor_s = String.valueOf(tax_imppor);
    holder.tax.setText(tax_imppor_s+"%");
    holder.stock.setText(stock + " units");
    // Both branches set a colour, because a recycled view could still be red from an earlier
    // out-of-stock row.
    if (stock == 0){
    	holder.stock.setTextColor(Color.RED);
    }
    else{ holder.stock.setTextColor(Color.WHITE);}
    holder.family.setText(familyDesc);
    // When either colour is null, the family view goes back to the colours it was inflated with.
    if(bgColor!=null && txtColor!=null){
      // Color.parseColor throws IllegalArgumentException on a string it cannot parse, e.g. an
      // empty colour.
      int bgColorParsed     = Color.parseColor( bgColor);
      // Keeps the family colour but sets alpha to 75 of 255, e.g. "#ff5722" becomes argb(75, 255,
      // 87, 34).
      int bgColorWithAlfa   = Color.argb (75, Color.red(bgColorParsed),Color.green(bgColorParsed),Color.blue(bgColorParsed));
      
      holder.family.setTextColor(Color.parseColor(txtColor));
      holder.family.setBackgroundColor(bgColorWithAlfa);
    } else {
      holder.family.setTextColor(holder.familyTextColors);
      holder.family.setBackgroundDrawable(holder.familyBackground);
    }

    // The image is looked up by codean, and the callback hands the result to this row's image
    // view.
    imageLoader.loadImage(code, width, false, false, true, new CartImageCallback((ImageDisplay) holder.image));
  }

  /**
   * The viewHolder for the views
   */
  private class ItemViewHolder {
    public TextView code;
    public TextView desc;
    public TextView price;
    public TextView discount;
    public TextView tax;
    public TextView stock;
    public TextView family;
    public ColorStateList familyTextColors;
    public Drawable familyBackground;
    public ImageRotateView image;
  }


 
}
