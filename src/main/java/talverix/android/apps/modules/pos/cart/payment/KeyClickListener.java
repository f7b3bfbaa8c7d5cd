/*
 * Applies one key press to the keypad's shared display. Digits and the comma are appended with the
 * cursor moved to the end, "C" clears the text, and any other label does nothing.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.view.View;

class KeyClickListener implements android.view.View.OnClickListener
{
    final KeypadView keypad;
    final String     key;

    KeyClickListener(KeypadView keypad, String key)
    {
        this.keypad = keypad;
        this.key = key;
    }

    @Override
    public void onClick(View v)
    {
        // Only the first character is checked, which works because every key label is a single
        // character.
        if (Character.isDigit(key.charAt(0))) {
            keypad.display.setTextKeepState(keypad.display.getText() + key);
            keypad.display.setSelection(keypad.display.length());
        } else if (key.equals("C")) {
            keypad.display.setText("");
        } else if (key.equals(String.valueOf(','))) {
            keypad.display.setTextKeepState(keypad.display.getText() + key);
            keypad.display.setSelection(keypad.display.length());
        }
    }
}
