/*
 * Shrinks the text of a TextView one pixel at a time until its longest line, judged by character
 * count, fits the width inside the horizontal padding, stopping at minTextSize. Text changes, size
 * changes and measure passes all call refitText, which measures with a copy of the view's paint
 * and applies the result in pixels.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

	private int maxTextSize=20;
	private int minTextSize=8;

	public AutoFitTextView(Context context) {
		this(context,-1);
	}

	public AutoFitTextView(Context context, int textSize) {
		super(context);
		// A non-positive size, as the one-argument constructor passes, makes the current text size
		// the ceiling.
		this.maxTextSize=textSize>0?textSize:(int)this.getTextSize();
	}

	@Override
	protected void  onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (this.getText() != null) {
			refitText(this.getText().toString(), parentWidth);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resize the text size so that the longest line fits the specified width
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			// Lines are compared by character count after trimming: for " ab\nwxyz " the lines are
			// "ab" and "wxyz", so "wxyz" is the one measured.
			String[] lines=text.trim().split("\n");
			String longestLine="";
			int length=0;
			for(int i=0;i<lines.length;i++){
				lines[i]=lines[i].trim();
				if(lines[i].length()>length){
					longestLine=lines[i];
					length=longestLine.length();
				}
			}
			int availableWidth = textWidth -
					this.getPaddingLeft() - this.getPaddingRight();
			// Starting from at least the ceiling lets a size shrunk by an earlier fit grow back
			// when the text gets shorter.
			int textSize = Math.max(this.maxTextSize,(int) this.getTextSize());

			TextPaint textPaint = new TextPaint();
			textPaint.set(this.getPaint());
			textPaint.setTextSize(textSize);

			// With a ceiling of 20 and a minimum of 8, at most 12 widths are measured (20 down to
			// 9), and text still too wide at 9 ends at 8.
			while (textSize > this.minTextSize) {
				int  textGap = (int)textPaint.measureText(longestLine);
				if(textGap>=availableWidth){
					textSize = textSize - 1;
					if(textSize<=this.minTextSize){
						textSize=this.minTextSize;
						break;
					}
					textPaint.setTextSize(textSize);
				}else{
					break;
				}
			}
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

}
