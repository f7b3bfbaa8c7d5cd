/*
 * Turns each picker step change into a price update, passing the new step times the picker's
 * multiplier along with the multiplier itself.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.widget.NumberPicker;

class QuantityChangeListener implements NumberPicker.OnValueChangeListener
{
    final QuantityPicker quantityPicker;
    final CartItemView   itemView;

    QuantityChangeListener(QuantityPicker quantityPicker, CartItemView itemView)
    {
        this.quantityPicker = quantityPicker;
        this.itemView = itemView;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        itemView.updatePrice(quantityPicker.multiplier * newVal, quantityPicker.multiplier);
    }
}
