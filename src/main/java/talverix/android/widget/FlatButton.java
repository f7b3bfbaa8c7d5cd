/*
 * Gives a button a rounded-rectangle background whose fill color follows its pressed, focused and
 * enabled state, and a typeface loaded through FontUtils. The color and XML constructors both end
 * in applyColors, which can also be called later to recolor. The context-only constructor applies
 * nothing and keeps the default look.
 */
package talverix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

import talverix.android.apps.R;
import talverix.android.font.FontUtils;

public class FlatButton extends Button {

    /**
     * Used as both the x and y radius of all four corners.
     */
    private int cornerRadius = 4;
    /**
     * Inset on every side, set only on the enabled-state drawable.
     */
    private int padding = 1;

    public FlatButton(Context context) {
        super(context);
    }

    public FlatButton(Context context, int normalColor, int pressedColor, int disabledColor) {
        super(context);
        applyColors(normalColor, pressedColor, disabledColor);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlatButton, 0, 0);
        try {
            int normalColor = a.getColor(R.styleable.FlatButton_enabledColor, Color.WHITE);
            // Pressed and disabled colors fall back to the enabled color, which itself falls back
            // to white, so an unstyled button keeps one color in every state.
            int pressedColor = a.getColor(R.styleable.FlatButton_pressedColor, normalColor);
            int disabledColor = a.getColor(R.styleable.FlatButton_disabledColor, normalColor);
            applyColors(normalColor, pressedColor, disabledColor);
        } finally {
            // Recycling in finally releases the TypedArray even if reading a color throws.
            a.recycle();
        }
    }

    public void applyColors(int normalColor, int pressedColor, int disabledColor) {
        this.setTypeface(FontUtils.loadTypeface(getContext(), "Roboto-Light"));
        // RoundRectShape takes eight radii, an x and y pair for each corner.
        float[] corners = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable roundedButton = new ShapeDrawable(new RoundRectShape(corners, null, null));
        roundedButton.getPaint().setColor(normalColor);
        roundedButton.setPadding(padding, padding, padding, padding);
        ShapeDrawable roundedButtonPressed = new ShapeDrawable(new RoundRectShape(corners, null, null));
        roundedButtonPressed.getPaint().setColor(pressedColor);
        ShapeDrawable roundedButtonDisabled = new ShapeDrawable(new RoundRectShape(corners, null, null));
        roundedButtonDisabled.getPaint().setColor(disabledColor);

        StateListDrawable buttonSelector = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the pressed and focused
        // entries must come before the plain enabled one or they would never show.
        buttonSelector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, roundedButtonPressed);
        buttonSelector.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, roundedButtonPressed);
        buttonSelector.addState(new int[]{android.R.attr.state_enabled}, roundedButton);
        buttonSelector.addState(new int[]{-android.R.attr.state_enabled}, roundedButtonDisabled);

        this.setBackgroundDrawable(buttonSelector);
    }
}
