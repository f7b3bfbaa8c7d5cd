/*
 * Right-aligned, bold, auto-resizing money text that starts at 18sp and switches to 30sp once a
 * value is set.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountView extends AutoResizeTextView
{
    public AmountView(Context context)
    {
        super(context);
        setGravity(Gravity.RIGHT);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    public void setValue(BigDecimal amount)
    {
        setText(SQLBean.getNumberFormat().format(amount, 2, 2));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        // The colour is chosen after rounding half-up to two decimals: -0.004 becomes 0.00 and
        // shows green, while -0.005 becomes -0.01 and shows red.
        setTextColor(amount.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) < 0
                ? Color.RED
                : Color.GREEN);
    }
}
