package talverix.android.apps.modules.pos.cart.payment;

import android.graphics.Bitmap;

/**
 * A payment method shown in the checkout gallery and on the keypad: its code, description,
 * gateway flag and image.
 */
public class CartItem
{
    private String code;
    private String desc;
    private int    gateway;
    private Bitmap image;

    public CartItem(String code, String desc, int gateway, Bitmap image)
    {
        this.code    = code;
        this.desc    = desc;
        this.gateway = gateway;
        this.image   = image;
    }

    public String getCode()
    {
        return code;
    }

    public Bitmap getImage()
    {
        return image;
    }
}
