package talverix.android.apps.modules.pos.cart;

import android.content.Context;
import android.widget.Gallery;

import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;

/**
 * The family step gallery of the family-style cart, drawn over a light gradient.
 */
class CartBackgroundGallery extends Gallery
  {
  final NespressoStyleCartActivity activity;

  CartBackgroundGallery(Context context, NespressoStyleCartActivity activity)
    {
    super(context);
    this.activity = activity;
    setBackgroundDrawable(CartTicketUtils.createLightGradient());
    }
  }
