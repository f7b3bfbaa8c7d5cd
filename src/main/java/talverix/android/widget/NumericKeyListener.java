/*
 * Restricts typed text to digits, optionally a leading minus sign and a single decimal separator,
 * and reports the matching soft-keyboard input type. The two flags pick one of four character
 * sets, with '.' replaced by the caller's separator, and getInstance caches one listener per flag
 * combination. filter first lets NumberKeyListener drop characters outside that set, then removes
 * any minus or separator that would break the rule, judged against the text around the edit.
 */
package talverix.android.widget;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public class NumericKeyListener extends NumberKeyListener {
    private char[] acceptedChars;
    private char decimalSeparator;
    private boolean signed;
    private boolean decimal;

    /**
     * The index adds 1 when signed and 2 when decimal, so an unsigned decimal listener uses index
     * 2.
     */
    private static final char[][] acceptedCharSets = {
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'},
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'},
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'},
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.'}
    };

    /**
     * One slot per index; a slot is rebuilt whenever a different separator is asked for, so only
     * the last separator per combination stays cached.
     */
    private static NumericKeyListener[] instances = new NumericKeyListener[4];

    protected char[] getAcceptedChars() {
        return acceptedChars;
    }

    public NumericKeyListener() {
        this(false, false, '.');
    }

    public NumericKeyListener(boolean signed, boolean decimal, char decimalSeparator) {
        this.signed = signed;
        this.decimal = decimal;
        // Cloning keeps the shared table unchanged when '.' is swapped below.
        acceptedChars = acceptedCharSets[(signed ? 1 : 0) | (decimal ? 2 : 0)].clone();
        this.decimalSeparator = decimalSeparator;
        for (int i = 0; i < acceptedChars.length; i++) {
            if (acceptedChars[i] == '.') { //there's only one, and it's the decimal separator
                acceptedChars[i] = this.decimalSeparator;
            }
        }
    }

    public static NumericKeyListener getInstance(boolean signed, boolean decimal, char decimalSeparator) {
        int i = (signed ? 1 : 0) | (decimal ? 2 : 0);
        if (instances[i] != null && instances[i].decimalSeparator == decimalSeparator) {
            return instances[i];
        } else {
            instances[i] = new NumericKeyListener(signed, decimal, decimalSeparator);
            return instances[i];
        }
    }

    public int getInputType() {
        int result = InputType.TYPE_CLASS_NUMBER;
        if (signed) {
            result |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        if (decimal) {
            result |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return result;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        // With neither flag the set holds no '-' or '.', so the superclass result is already
        // final.
        if (!signed && !decimal) {
            return filtered;
        }
        if (filtered != null) { //Treat the remaining character data like it came in precisely that way from source
            source = filtered;
            start = 0;
            end = filtered.length();
        }

        int sign = -1;
        // Shadows the boolean field for the rest of the method; holds the position of a separator
        // already in the field, or -1.
        int decimal = -1;

        int dlen = dest.length();
        for (int i = 0; i < dstart; i++) { //Find out if there's already a sign or decimal before dstart; if so, we can ignore the corresponding ones in source
            char c = dest.charAt(i);
            if (c == '-') {
                sign = i;
            } else if (c == decimalSeparator) {
                decimal = i;
            }
        }
        for (int i = dend; i < dlen; i++) { //Now check the chars after dend
            char c = dest.charAt(i);
            if (c == '-') {
                return "";  //Nothing can be inserted in front of a '-'
            } else if (c == decimalSeparator) {
                decimal = i;
            }
        }

        SpannableStringBuilder stripped = null;

        // Scanning backwards keeps the last separator in the source and strips earlier ones, and
        // each deletion leaves lower indices valid; for example "1.2.3" typed into an empty
        // decimal field keeps the '.' at 3, strips the one at 1 and yields "12.3".
        for (int i = end - 1; i >= start; i--) {
            char c = source.charAt(i);
            boolean strip = false;
            if (c == '-') {
                // A minus survives only as the first inserted character, at position 0 of the
                // field, with no sign already present.
                if (i != start || dstart != 0) {
                    strip = true;
                } else if (sign >= 0) {
                    strip = true;
                } else {
                    sign = i;
                }
            } else if (c == decimalSeparator) {
                if (decimal >= 0) {
                    strip = true;
                } else {
                    decimal = i;
                }
            }
            if (strip) {
                if (end == start + 1) {
                    return ""; //Only one character, and it was stripped
                }
                if (stripped == null) {
                    stripped = new SpannableStringBuilder(source, start, end);
                }
                // Offsets are taken relative to start because stripped holds only the source
                // range.
                stripped.delete(i - start, i + 1 - start);
            }
        }
        if (stripped != null) {
            return stripped;
        } else {
            // null tells the caller to accept the source as it came.
            return filtered != null ? filtered : null;
        }
    }
}
