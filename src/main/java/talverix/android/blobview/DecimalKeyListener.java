/*
 * Restricts text input to digits, optionally with a leading minus and one decimal separator. The
 * constructor picks one of four character sets from the two flags and swaps '.' for the given
 * separator; getInputType reports the matching keyboard class. filter first lets NumberKeyListener
 * drop characters outside the set, then strips any extra sign or separator so the edited text
 * keeps at most one of each, with the minus only at the start. getInstance caches one listener per
 * flag pair.
 */
package talverix.android.blobview;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public class DecimalKeyListener extends NumberKeyListener 
{

	/**
	 * Rows are indexed by (decimal ? 2 : 0) | (signed ? 1 : 0): 0 is digits only, 1 adds minus, 2
	 * adds dot, 3 adds both.
	 */
	private static final char[][] acceptedCharSets =
	{
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' },
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' },
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' },
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.' },
	};
    private boolean signed, decimal;
    private char[] acceptedChars;
    private char decimalSeparator;

    protected char[] getAcceptedChars() {
        return acceptedChars;
    }

    /**
     * One slot per character set, shared by all callers of getInstance.
     */
    static private DecimalKeyListener[] instances = 
    	new DecimalKeyListener[acceptedCharSets.length];
    
    public DecimalKeyListener() {
        this(false, false, '.');
    }

    public DecimalKeyListener(boolean signed, boolean decimal, char decimalSeparator) {
        this.signed = signed;
        this.decimal = decimal;
        // Example: signed=true and decimal=false give 0|1 = 1, the digits plus minus.
        int charSet = (decimal ? 2 : 0) | (signed ? 1 : 0);
        // Cloned so that replacing the dot below does not change the shared table.
        acceptedChars = acceptedCharSets[charSet].clone();
        this.decimalSeparator = decimalSeparator;
        for (int n = 0; n < acceptedChars.length; ++n) {
            if (acceptedChars[n] == '.')
                acceptedChars[n] = this.decimalSeparator;
        }
    }
    
    /**
     * One instance per flag combination. A different separator replaces the instance for those
     * flags.
     */
    static public DecimalKeyListener getInstance(boolean signed, boolean decimal, char decimalSeparator)
    {
        int charSet = (decimal ? 2 : 0) | (signed ? 1 : 0);
        // A cached listener with another separator is replaced, so callers that alternate
        // separators get a new object each time.
        if (instances[charSet] != null && instances[charSet].decimalSeparator == decimalSeparator)
        	return instances[charSet];
        else
        	return instances[charSet] = new DecimalKeyListener(signed, decimal, decimalSeparator);
    }

    public int getInputType() {
        int result = InputType.TYPE_CLASS_NUMBER;
        if (signed) 
            result |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        	
        if (decimal) 
            result |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        
        return result;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
    {
    	// check if actual content needs to be filtered at all
        CharSequence o = super.filter(source, start, end, dest, dstart, dend);
        // With neither flag set, the base filter's result is final, since plain digits need no
        // position checks.
        if (!signed && !decimal)
            return o;

        
        // If the base filter changed the input, the later checks run on its output, indexed from
        // zero.
        if (o != null) {
            source = o;
            start = 0;
            end = o.length();
        }

        int sign = -1;
        int decimal = -1;
        int dlen = dest.length();

        // Scans the text before the insertion point for an existing minus or separator and
        // remembers their positions.
        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);
            if (c == '-') {
                sign = i;
            } else if (c == decimalSeparator) {
                decimal = i;
            }
        }

        // In the text after the replaced range, a minus means the insert would land before the
        // sign, so the whole insert is rejected; a separator there still counts as taken.
        for (int i = dend; i < dlen; i++) {
            char c = dest.charAt(i);
            if (c == '-') {
                return "";	// Nothing can be inserted before a minus sign.
            } else if (c == decimalSeparator) {
                decimal = i;
            }
        }

        SpannableStringBuilder stripped = null;

        // Walks the inserted text backward so that deleting from stripped does not shift the
        // indexes still to be visited.
        for (int i = end - 1; i >= start; i--) {
            char c = source.charAt(i);
            boolean strip = false;

            if (c == '-') {
                // A minus is kept only as the first inserted character at the very start of the
                // field, and only if no sign exists yet.
                if (i != start || dstart != 0) {
                    strip = true;
                } else {
                    if (sign >= 0) {
                        strip = true;
                    } else {
                        sign = i;
                    }
                }
            } else if (c == decimalSeparator) {
                // A second separator, whether already in the field or kept from later in this
                // insert, is stripped. Example: with field 1.5, typing . at the end finds
                // decimal=1 and returns an empty string.
                if (decimal >= 0) {
                    strip = true;
                } else {
                    decimal = i;
                }
            }

            if (strip) {
                // A single stripped character rejects the edit outright.
                if (end == start + 1) {
                    return ""; // Only one character, and it was stripped
                }

                if (stripped == null) {
                    // Copied only once something must be removed.
                    stripped = new SpannableStringBuilder(source, start, end);
                }

                stripped.delete(i - start, i + 1 - start);
            }
        }

        // Returning null tells the platform to accept the input unchanged.
        if (stripped != null) {
            return stripped;
        } else if (o != null) {
            return o;
        } else {
            return null;
        }
    }
}
