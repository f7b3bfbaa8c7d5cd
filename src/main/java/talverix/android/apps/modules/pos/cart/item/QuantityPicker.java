/*
 * Wraps a number picker, a label and an add button inflated from a layout. Value changes go to
 * QuantityChangeListener and button taps to AddClickListener, both tied to the owning item view.
 * The label shows "0" after reset and the formatted price after setPrice; setCanMul sets the step
 * size that the formatter and listener read.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public class QuantityPicker extends LinearLayout
{
    private NumberPicker picker;
    private TextView     qtyLabel;
    /**
     * Read by QuantityFormatter and QuantityChangeListener. It stays 0 until setCanMul runs, so
     * before then every step would format as "0" and updatePrice would change nothing.
     */
    int                  multiplier;

    public QuantityPicker(Activity activity, CartItemView itemView)
    {
        super(activity);

        LayoutInflater  inflater    = activity.getLayoutInflater();
        LinearLayout    layout      = (LinearLayout) inflater.inflate(R.layout.cart_nespresso_qty_spinner, this, false);

        setOrientation(LinearLayout.VERTICAL);

        picker   = (NumberPicker) layout.findViewById(R.id.pciker);
        qtyLabel = (TextView) layout.findViewById(R.id.sel_qty);

        Button selectButton = (Button) layout.findViewById(R.id.sel_button);

        // Steps run from 0 to 50, so with a multiple of 6 the largest amount that can be picked is
        // 300.
        picker.setMinValue(0);

        picker.setMaxValue(50);

        picker.setOnValueChangedListener(new QuantityChangeListener(this, itemView));

        qtyLabel.setGravity(Gravity.CENTER);
        qtyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // Blank text until reset or setPrice writes a value.
        qtyLabel.setText("  ");

        selectButton.setText(DICConfig.getLabel("cart_add"));

        selectButton.setOnClickListener(new AddClickListener(this, itemView, activity));

        this.addView(layout);
    }

    public void reset()
    {
        picker.setValue(0);
        qtyLabel.setText(String.valueOf(0));
    }

    public void setPrice(String price)
    {
        qtyLabel.setText(price);
    }

    public void setCanMul(int canMul)
    {
        // Non-positive multiples such as 0 or -2 become 1, so each step then counts as one unit.
        multiplier = canMul <= 0 ? 1 : canMul;
        picker.setFormatter(new QuantityFormatter(this));
    }
}
