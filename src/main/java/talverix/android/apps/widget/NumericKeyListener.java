/*
 * Key listener for numeric fields that can accept one leading minus and one decimal separator of
 * the caller's choice. The two options form a two-bit index (1 for negative, 2 for decimal) into
 * the table of accepted characters and into the shared instance cache. filter first lets the base
 * listener strip characters outside the accepted set. It then drops a second minus, a minus
 * anywhere but the very start, and a second separator.
 */
package talverix.android.apps.widget;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 *
 * A Numeric Key Listener that allows custom Inputs
 */
public class NumericKeyListener extends NumberKeyListener {

    /**
     * One cached listener per option combination; getInstance replaces an entry when it is asked
     * for a different separator.
     */
    private static NumericKeyListener[] instances=new NumericKeyListener[4];

    private static final char[][] ACCEPTED_CHARS = {
            {'0', '1', '2', '3', '4', '5',  '6', '7', '8', '9'},
            {'0', '1', '2', '3', '4', '5',  '6', '7', '8', '9', '-'},
            {'0', '1', '2', '3', '4', '5',  '6', '7', '8', '9', '.'},
            {'0', '1', '2', '3', '4', '5',  '6', '7', '8', '9', '-', '.'}
    };

    private boolean signed;
    private boolean decimal;
    private char[] acceptedChars;
    private char decimalSeparator;

    public NumericKeyListener() {
        this(false,false,'.');
    }

    public NumericKeyListener(boolean allowNegative,boolean allowDecimal, char decimalSeparator) {
        this.signed=allowNegative;
        this.decimal=allowDecimal;
        int type=0;
        if (allowNegative)
            type|=1;
        if (allowDecimal)
            type|=2;
        // The row is cloned so that swapping '.' for the separator changes only this instance's
        // array, not the shared table. Example: negative and decimal with ',' give index 3, which
        // accepts the digits plus '-' and ','.
        acceptedChars=ACCEPTED_CHARS[type].clone();
        this.decimalSeparator=decimalSeparator;
        for (int i=0;i<acceptedChars.length;i++)
            if (acceptedChars[i]=='.')
                acceptedChars[i]=this.decimalSeparator;

    }

    public static NumericKeyListener getInstance(boolean allowNegative,boolean allowDecimal, char decimalSeparator) {
        int type=0;
        if (allowNegative)
            type|=1;
        if (allowDecimal)
            type|=2;
        if (instances[type]==null||instances[type].decimalSeparator!=decimalSeparator)
            instances[type]=new NumericKeyListener(allowNegative,allowDecimal, decimalSeparator);
        return instances[type];
    }

    @Override
    protected char[] getAcceptedChars() {
        return acceptedChars;
    }

    @Override public int getInputType() {
        int type=InputType.TYPE_CLASS_NUMBER;
        if (signed)
            type|=InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (decimal) {
            // A comma separator takes a fixed input type in place of adding the decimal flag.
            if (decimalSeparator==',')
                type=4080;
            else
                type|=InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return type;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The base filter returns null when it changes nothing; otherwise it returns the cleaned
        // text, which then replaces the source range.
        CharSequence superres=super.filter(source, start, end, dest, dstart, dend);
        if (!signed&&!decimal)
            return superres;
        if (superres!=null) {
            source=superres;
            start=0;
            end=superres.length();
        }
        int minusHere=-1;
        int decimalHere=-1;
        SpannableStringBuilder filtered=null;
        int originalLength=dest.length();
        // Records any minus or separator already in the text before the edit point.
        for (int i=0;i<dstart;i++) {
            char ch=dest.charAt(i);
            if (ch=='-') {
                minusHere=i;
            } else if (ch==decimalSeparator) {
                decimalHere=i;
            }
        }
        // Any minus after the replaced range rejects the whole insertion, because a minus may only
        // lead.
        for (int i=dend;i<originalLength;i++) {
            char ch=dest.charAt(i);
            if (ch=='-') {
                return "";
            }
            if (ch==decimalSeparator) {
                decimalHere=i;
            }
        }
        // The inserted text is walked backwards, so deleting a character leaves the indexes still
        // to be visited unchanged, and a later separator wins over an earlier one. Example:
        // pasting "-3.1.4" into an empty field keeps the second '.', deletes the first and yields
        // "-31.4".
        for (int i=end-1;i>=start;i--) {
            char ch=source.charAt(i);
            boolean discard=false;
            if (ch=='-') {
                // A minus is kept only when it is the first inserted character, it is inserted at
                // the start of the text, and no minus exists yet.
                if (i!=start||dstart!=0) {
                    discard=true;
                } else if (minusHere>=0) {
                    discard=true;
                } else {
                    minusHere=i;
                }
            } else if (ch==decimalSeparator) {
                if (decimalHere>=0) {
                    discard=true;
                } else {
                    decimalHere=i;
                }
            }
            if (discard) {
                // A single rejected character cancels the keystroke.
                if (end==start+1) {
                    return "";
                }
                if (filtered==null) {
                    filtered=new SpannableStringBuilder(source,start,end);
                }
                filtered.delete(i-start,i+1-start);
            }
        }
        // Returning null accepts the source as typed.
        return filtered!=null?filtered:superres;
    }

}
