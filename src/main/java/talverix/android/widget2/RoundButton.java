/*
 * Button with a rounded, solid-colour background chosen by state and a Roboto-Light typeface. The
 * constructor leaves the default look; applyColors installs both.
 */
package talverix.android.widget2;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;

import talverix.android.font.FontUtils;

public class RoundButton extends Button {

    private int cornerRadius = 4;

    private int padding = 1;

    public RoundButton(Context context) {
        super(context);
    }

    public void applyColors(int normalColor, int pressedColor, int disabledColor) {

        setTypeface(FontUtils.loadTypeface(getContext(), "Roboto-Light"));

        // RoundRectShape takes x and y radii for each of four corners, so eight equal values round
        // every corner by cornerRadius pixels; null inset and inner radii give a filled shape.
        float[] round = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };

        ShapeDrawable normal = new ShapeDrawable(new RoundRectShape(round, null, null));
        normal.getPaint().setColor(normalColor);
        normal.setPadding(padding, padding, padding, padding);

        ShapeDrawable pressed = new ShapeDrawable(new RoundRectShape(round, null, null));
        pressed.getPaint().setColor(pressedColor);

        ShapeDrawable disabled = new ShapeDrawable(new RoundRectShape(round, null, null));
        disabled.getPaint().setColor(disabledColor);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so pressed and focused must come before
        // the plain enabled entry, which would otherwise match them too; the negated attribute on
        // the last entry matches the disabled state.
        states.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled
        }, pressed);
        states.addState(new int[]{
                android.R.attr.state_focused,
                android.R.attr.state_enabled
        }, pressed);
        states.addState(new int[]{
                android.R.attr.state_enabled
        }, normal);
        states.addState(new int[]{
                -android.R.attr.state_enabled
        }, disabled);

        setBackgroundDrawable(states);
    }

}
