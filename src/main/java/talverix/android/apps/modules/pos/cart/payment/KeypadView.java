/*
 * Builds a numeric amount-entry pad for one payment method: a row holding the method's image and a
 * display field, then four key rows (7-9, 4-6, 1-3, then C, 0 and comma). Each key shares the
 * display through KeyClickListener. When not editable, the display and every key are disabled and
 * no listeners are attached. Landscape wraps the rows in a vertical column inside a horizontal
 * layout, while other orientations stack them directly; getKeyPadDisplay gives callers the display
 * to read the typed amount.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talverix.android.apps.R;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.NumericKeyListener;

public class KeypadView extends LinearLayout
{
    private       Activity activity;
    /**
     * Package-private so KeyClickListener can append to it and clear it.
     */
    EditText              display;

    public KeypadView(Context context, CartItem method, boolean editable)
    {
        super(context);

        // The context must be an Activity, otherwise this cast throws.
        activity = (Activity) context;

        setPadding(10, 25, 10, 10);

        ImageView image = new ImageView(activity);

        image.setImageBitmap(method.getImage());

        image.setPadding(5, 0, 5, 0);

        display = new KeypadEditText(this, activity);

        display.setSingleLine(false);

        // Editable pads also accept typed digits through NumericKeyListener with ',' as the
        // separator; non-editable pads disable the field.
        if (editable)
            display.setKeyListener(NumericKeyListener.getInstance(true, true, ','));
        else
            display.setEnabled(false);

        display.setGravity(Gravity.RIGHT);
        display.setTextColor(Color.WHITE);
        display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

        GradientDrawable
        shape = new GradientDrawable();
        // Eight values are x/y radius pairs for the four corners, 5 px each.
        shape.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
        shape.setStroke(4, Color.WHITE);
        shape.setColor(Color.BLACK);
        display.setBackgroundDrawable(shape);

        LinearLayout one     = new LinearLayout(activity);
        LinearLayout four    = new LinearLayout(activity);
        LinearLayout seven   = new LinearLayout(activity);
        LinearLayout control = new LinearLayout(activity);

        one.setOrientation(HORIZONTAL);
        four.setOrientation(HORIZONTAL);
        seven.setOrientation(HORIZONTAL);
        control.setOrientation(HORIZONTAL);

        // Weight 1 on each key splits a row's width into thirds. The zero-height row params split
        // the height evenly, so the display row and the four key rows each get a fifth.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        LayoutParams rowWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);

        one.addView(buildKey("7", editable), params);
        one.addView(buildKey("8", editable), params);
        one.addView(buildKey("9", editable), params);

        four.addView(buildKey("4", editable), params);
        four.addView(buildKey("5", editable), params);
        four.addView(buildKey("6", editable), params);

        seven.addView(buildKey("1", editable), params);
        seven.addView(buildKey("2", editable), params);
        seven.addView(buildKey("3", editable), params);

        control.addView(buildKey("C", editable), params);
        control.addView(buildKey("0", editable), params);
        // The comma label is built the same way KeyClickListener compares it, so the two always
        // match.
        control.addView(buildKey(String.valueOf(','), editable), params);

        LinearLayout displayLayout = new LinearLayout(activity);

        displayLayout.setOrientation(HORIZONTAL);
        displayLayout.setPadding(5, 0, 5, 10);
        displayLayout.addView(image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        displayLayout.addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Both branches add the display row followed by the four key rows in the same order.
        if (SystemInfo.isLandscape(activity.getWindowManager())) {

            this.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout keysLayout = new LinearLayout(context);
            keysLayout.setOrientation(LinearLayout.VERTICAL);

            keysLayout.addView(displayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            keysLayout.addView(one, rowWeightParams);
            keysLayout.addView(four, rowWeightParams);
            keysLayout.addView(seven, rowWeightParams);
            keysLayout.addView(control, rowWeightParams);

            this.addView(keysLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        } else {
            this.setOrientation(LinearLayout.VERTICAL);

            this.addView(displayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)); // keypad layout contains 2 elements(imageview: editext), using weight for each row to push out elmens corectly
            this.addView(one, rowWeightParams); // keypad layout contains 4 keypad rows with
            this.addView(four, rowWeightParams); // the same(resized) heights inside layout
            this.addView(seven, rowWeightParams);
            this.addView(control, rowWeightParams);
        }
    }

    public EditText getKeyPadDisplay()
    {
        return display;
    }

    private Button buildKey(String btnLabel, boolean editable)
    {
        Button button = new Button(activity);

        button.setText(btnLabel);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        button.setPadding(0, 0, 0, 0);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackgroundResource(R.drawable.btn_light);
        // The button background is tinted by multiplying it with the keypad colour resource.
        button.getBackground().setColorFilter(activity.getResources().getColor(R.color.keypad_numeric_button), PorterDuff.Mode.MULTIPLY);

        if (editable)
            button.setOnClickListener(new KeyClickListener(this, btnLabel));
        else
            button.setEnabled(false);

        // 96 dp converted to pixels is the base size. Each key is at least 1.25 times that tall
        // (120 dp) and 96 dp wide, and at most 2.5 times (240 dp) in either direction.
        int   widthAndHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96.0f, activity.getResources().getDisplayMetrics());

        int   maxSize = (int) (widthAndHeight * 2.5f);

        button.setMinimumHeight((int) (widthAndHeight * 1.25f));
        button.setMinimumWidth(widthAndHeight);
        button.setMaxHeight(maxSize);
        button.setMaxWidth(maxSize);

        return button;
    }
}
