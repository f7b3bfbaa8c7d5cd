/*
 * Display field that reports it is not a text editor, so the input method does not treat it as
 * one; text arrives from the keypad buttons or the key listener.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.content.Context;
import android.widget.EditText;

class KeypadEditText extends EditText
{
    final KeypadView keypad;

    KeypadEditText(KeypadView keypad, Context context)
    {
        super(context);
        this.keypad = keypad;
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return false;
    }
}
