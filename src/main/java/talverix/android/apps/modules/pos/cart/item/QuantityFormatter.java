/*
 * Labels each picker step with the amount it stands for, step times multiplier. For example, step
 * 3 with multiplier 6 shows "18".
 */
package talverix.android.apps.modules.pos.cart.item;

import android.widget.NumberPicker;

class QuantityFormatter implements NumberPicker.Formatter
{
    final QuantityPicker quantityPicker;

    QuantityFormatter(QuantityPicker quantityPicker)
    {
        this.quantityPicker = quantityPicker;
    }

    @Override
    public String format(int value)
    {
        return String
            .valueOf(quantityPicker.multiplier * value);
    }
}
