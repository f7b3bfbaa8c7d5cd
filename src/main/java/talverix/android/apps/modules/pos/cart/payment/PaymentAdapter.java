/*
 * Reads every row of the payments table once at construction into a list of CartItem entries
 * holding code, description, gateway and an image scaled to 64 dp, then serves them as image-only
 * views. addPayment appends further entries, and getItemId is simply the position.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import talverix.android.apps.Constants;
import talverix.android.font.BitmapUtils;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter
{

    private Context        context;
    /**
     * Raw list of CartItem objects; getView casts each element back to CartItem.
     */
    private ArrayList      payments = new ArrayList();

    public PaymentAdapter(Context activity)
    {
        super();
        context = activity;
        Cursor    paymentsCursor;
        // 64 dp in pixels, for example 128 px at density 2.0, used as the target size when scaling
        // each payment image.
        int       size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, context.getResources().getDisplayMetrics());

        // Projection "*" with no selection or sort order, so rows arrive in whatever order the
        // provider returns them.
        paymentsCursor = context.getContentResolver().query(Constants.TABLE_POS_PAYMENTS, new String[] { "*" }, null, null, null);

        // Each row's image blob is decoded and scaled before the entry is added.
        while (paymentsCursor.moveToNext()) {
            String code    = paymentsCursor.getString(paymentsCursor.getColumnIndexOrThrow("pay_code"));
            String desc    = paymentsCursor.getString(paymentsCursor.getColumnIndexOrThrow("pay_desc"));
            int    gateway = paymentsCursor.getInt(paymentsCursor.getColumnIndexOrThrow("pay_gateway"));
            byte[] blob    = paymentsCursor.getBlob(paymentsCursor.getColumnIndexOrThrow("pay_image"));
            Bitmap image1  = BitmapUtils.decodeByteArray(blob);
            Bitmap image2  = BitmapUtils.scaleToSize(image1, size);

            addPayment(new CartItem(code, desc, gateway, image2));
        }

        paymentsCursor.close();
    }

    public void addPayment(CartItem method)
    {
        payments.add(method);
    }

    @Override
    public int getCount()
    {
        return payments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Views this adapter creates are always ImageViews, so a recycled view can be reused and
        // only its bitmap replaced.
        ImageView result = (ImageView) convertView;

        if (result == null)
            result = new ImageView(context);

        result.setImageBitmap(((CartItem) getItem(position)).getImage());

        return result;
    }
}
