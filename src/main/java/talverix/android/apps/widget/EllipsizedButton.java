/*
 * Button that shortens its label in setText so that the text plus the horizontal padding fits a
 * fixed pixel width, measuring each character with the button's own paint.
 */
package talverix.android.apps.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.Button;

public class EllipsizedButton extends Button {

	protected int maxTextWidth;

	@SuppressWarnings("deprecation")
	public EllipsizedButton(Activity context,int width) {
		super(context);
		super.setWidth(width);
		// A width of zero or less turns truncation off in setText.
		maxTextWidth=width;
	}

	public void setMaxTextWidth(int width) {
		maxTextWidth=width;
	}

	/*
	 * Truncates the text so that it fits the maximum width of the View
	 **/

	public void setText(String text) {
		if (maxTextWidth>0) {
			float[] charWidths = new float[text.length()];
			TextPaint textPaint = getPaint();
			textPaint.getTextWidths(text, charWidths);
			int width = getPaddingLeft()+getPaddingRight();
			// The characters are walked only when the whole label overflows; otherwise the text is
			// set unchanged.
			if (width+sumWidths(charWidths)>maxTextWidth) {
				for (int i=0; i<charWidths.length; i++) {
					if (width+charWidths[i]>maxTextWidth) {
						// If more than ten characters fit, characters are dropped from the end
						// until "..." fits, one more is dropped, and "..." is appended. If two to
						// ten fit, one is dropped and "." is appended. Otherwise the text is kept.
						// Example: padding 10, limit 100, 6px characters and a 12px "...":
						// overflow at i=15, backing off stops at i=13, and the result is 12
						// characters plus "...".
						if (i>10) {
							int elWidth=measureText("...");
							while (width+elWidth>maxTextWidth) {
								width-=charWidths[i];
								i--;
							}
							i--;
							text=text.substring(0,i)+"...";
							break;
						} else if (i>1) {
							i--;
							text=text.substring(0,i)+".";
							break;
						} else {
							break;
						}
					} else {
						width += charWidths[i];
					}
				}
			}
		}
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
