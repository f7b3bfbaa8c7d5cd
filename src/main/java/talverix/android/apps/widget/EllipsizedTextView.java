/*
 * Text view that cuts its text to fit a pixel width and ends the cut with "." under a coloured
 * span. setText keeps the uncut text, so updateMaxWidth and onSizeChanged can cut it again
 * whenever the width changes. A width of zero, the default for the one-argument constructor,
 * disables cutting.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class EllipsizedTextView extends TextView {

	protected int maxWidth;
	private String fullText;

	public EllipsizedTextView(Context context) {
		this(context,0);
	}

	public EllipsizedTextView(Context context,int width) {
		super(context);
		maxWidth=width;
	}

	@Override
	protected void onSizeChanged(int w,int h,int ow,int oh) {
		// resetting measure
		if (w!=ow&&w>0) {
			updateMaxWidth(w,true);
		}
	}

	public void updateMaxWidth(int width,boolean updateNow) {
		maxWidth=width;
		if (updateNow&&fullText!=null)
			setText(fullText);
	}

	/*
	 * Truncates the text so that it fits the maximum width of the View
	 **/

	public void setText(String text) {
		// The raw argument, possibly null, is kept so that a later width change re-cuts the full
		// text rather than the already shortened one.
		fullText=text;
		if (text==null)
			text="";
		// Line breaks become spaces so that the per-character widths describe a single line.
		text=text.replaceAll("\n"," ").replaceAll("\r"," ");
		if (maxWidth>0) {
			float[] charWidths = new float[text.length()];
			TextPaint textPaint = getPaint();
			textPaint.getTextWidths(text, charWidths);
			int width = getPaddingLeft()+getPaddingRight();
			if (width+sumWidths(charWidths)>maxWidth) {
				for (int i=0; i<charWidths.length; i++) {
					if (width+charWidths[i]>maxWidth) {
						// Here i is the first character that overflows. When i is above 3, the
						// first i-1 characters are kept plus ".", and the span colours the last
						// three positions; for example, i=10 gives nine characters and a dot, with
						// the span over indexes 7 to 9. When i is 3 or less, the first i
						// characters are shown without a mark.
						if (i-3>0) {
							SpannableString spannableString=new SpannableString(text.substring(0, i-1) + ".");
							spannableString.setSpan(new ForegroundColorSpan(0x80D4D4D4), i-3, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							super.setText(spannableString);
						} else {
							super.setText(text.substring(0, i));
						}
						return;
					} else {
						width += charWidths[i];
					}
				}
			}
		}
		// An empty result is shown as a single space.
		if (text==null||text.length()==0)
			text=" ";
		super.setText(text);
	}

	public int measureText(String str) {
		return measureText(str,getPaint());
	}

	public static final int measureText(String str, Paint paint) {
		return (int)paint.measureText(str);
	}

	/*
	 * Calculates the sum of substrings widths
	 **/
	private float sumWidths(float[] w) {
		float sum = 0.0f;
		for (int i = 0; i < w.length; i++) {
			sum += w[i];
		}
		return sum;
	}

}
