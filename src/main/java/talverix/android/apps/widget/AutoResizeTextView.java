/*
 * TextView that shrinks its text size to fit its width and the height recorded at its last size
 * change. Text changes, size changes and measure passes call refitText, and onSizeChanged stores
 * viewHeight first. Until a positive size has been seen the height is 0, so only the widest line
 * is fitted to the width. Once the height is known, the text is laid out with StaticLayout and
 * must fit the area and the expected line count. measureLineHeight separately reports the height
 * of one line at a default TextView's size.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	/**
	 * Shared by all instances and created without a bitmap; layouts are drawn onto it only while
	 * fitting.
	 */
	private static final Canvas measureCanvas = new Canvas();
	/**
	 * Static, so the same spacing applies to every instance and to measureLineHeight.
	 */
	private static float lineSpacingMult=1.0f;
	private static float lineSpacingAdd=0.0f;

	/**
	 * Last positive height from onSizeChanged; it is 0 until then.
	 */
	private int viewHeight;

	private int maxTextSize=20;
	private int minTextSize=8;
	private boolean debug=false;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void  onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if(debug)
			System.err.println("AutoResizeTextView.onTextChanged[" + text + " ] CW=" + this.getWidth() + " CH="+ this.getHeight()+
					" padd-l="+this.getPaddingLeft()+" padd-r="+this.getPaddingRight()+" padd-b="+this.getPaddingBottom()+" padd-t="+this.getPaddingTop());
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh) {
			if(w>0&&h>0){
				if(debug)
					System.err.println("AutoResizeTextView.onSizeChanged["  + this.getText() + " ]  w=" + w + " h=" + h);

				// Stored before refitting because refitText reads the height only from this field.
				this.viewHeight=h;
				refitText(this.getText().toString(), w);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Without a background the measure pass does not refit; text and size changes still do.
		if (this.getText() != null && this.getBackground() != null) {
			if(debug)
				System.err.println("************** AutoResizeTextView.onMeasure["+  this.getText() + " PW=" + parentWidth + " PH=" + parentHeight +
						" IH=" + this.getBackground().getIntrinsicHeight() + " textSize="+this.getTextSize());
			refitText(this.getText().toString(), parentWidth);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resize the text size with specified width and the last known view height
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int expectedLines=1;
			// One expected line per whitespace-separated word, plus one per newline: "Total\nspent
			// today" has 3 words and 2 newline-separated parts, giving 3+1=4.
			if(text.indexOf(' ')!=-1)
				expectedLines = text.trim().split("\\s+").length;
			//the number of newlines in the string
			expectedLines+=text.split("\\n").length-1;
			//Calculate the space left for the text inside the paddings
			int availableWidth = textWidth -this.getPaddingLeft()- this.getPaddingRight();
			// Zero or negative until a positive size has been recorded, which selects the
			// width-only branch below.
			int availableHeight = viewHeight -this.getPaddingTop()- this.getPaddingBottom();
			// Restarts from at least the ceiling, so shrinking from a previous fit can be
			// reversed.
			int textSize = Math.max(this.maxTextSize,(int) this.getTextSize());
			// A non-positive width skips setTextSize entirely and leaves the current size as it
			// is.
			if(availableWidth>0){
				TextPaint textPaint = new TextPaint();
				textPaint.set(this.getPaint());
				textPaint.setTextSize(textSize);
				if(availableHeight>0){
					while (textSize > this.minTextSize) {

						StaticLayout textLayout = new StaticLayout(getText(), textPaint, availableWidth,
								Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
						textLayout.draw(measureCanvas);
						int textLayoutHeight = textLayout.getHeight();
						int textLayoutWidth = textLayout.getWidth();

						//the text does not fit if any of these conditions holds
						if(textLayoutWidth>availableWidth||textLayoutHeight>availableHeight||
								textLayout.getLineCount()>expectedLines){

							// Rounded ratio of used to available size: a layout 130 px high in 50
							// px gives (int)(2.6+0.5)=3, so the size drops by 3 px.
							int widthFactor=(int)((float)textLayoutWidth/(float)availableWidth + 0.5);
							int heightFactor=(int)((float)textLayoutHeight/(float)availableHeight + 0.5);
							if(debug)
								System.err.println("AutoResizeTextView.refitText[" + text + "] W(U/A)=" + textLayoutWidth+"/"+ availableWidth+" wf="+widthFactor+
										" H(U/A)=" + textLayoutHeight+"/"+ availableHeight+" hf="+heightFactor+" ts="+textSize+" lines="+textLayout.getLineCount());
							// At least 1 px per pass, and the size is clamped at minTextSize.
							textSize = textSize - Math.max(1, Math.max(widthFactor, heightFactor));
							if(textSize<=this.minTextSize){
								textSize=this.minTextSize;
								break;
							}
							textPaint.setTextSize(textSize);
							continue;
						}
						if(debug)
							System.err.println("AutoResizeTextView.refitText[" + text + "] UW=" + textLayoutWidth+
									" UH=" + textLayoutHeight+" lines="+expectedLines+"/"+textLayout.getLineCount()+" SUCEED textSize="+textSize);

						break;
					}
				}else if(availableWidth>0){
					// This path measures only the line with the greatest rendered width at the
					// starting size.
					String longestLine=this.longestLine(textPaint, text);
					while(textSize > this.minTextSize&&textPaint.measureText(longestLine)>availableWidth){
						int  textGap = (int)textPaint.measureText(longestLine);
						if(textGap>availableWidth){
							// Truncated ratio: 320 px in 100 px drops 3 px, and anything under
							// twice the width drops 1 px.
							int widthFactor=textGap/availableWidth;
							if(debug)
								System.err.println("AutoResizeTextView.refitText[" + text + "] W=" + textGap+"/"+ availableWidth+" wf="+widthFactor+" ts="+textSize);
							textSize = textSize - Math.max(1, widthFactor);
							if(textSize<=this.minTextSize){
								textSize=this.minTextSize;
								break;
							}
							textPaint.setTextSize(textSize);
						}else{
							break;
						}
					}
				}
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}  
	}
	
	/**
	 * Returns the newline-separated part with the largest measured width; on a tie the first such
	 * part is kept, and if every part measures 0 the whole text is returned.
	 */
	private String longestLine(TextPaint textPaint, String text){
		float maxGap=0.0f;
		String longestLine=text;
		float textGap=0.0f;
		String[] lines=text.split("\\n");
		for(int i=0;i<lines.length;i++){
			textGap=textPaint.measureText(lines[i]);
			if(textGap>maxGap){
				maxGap=textGap;
				longestLine=lines[i];
			}
		}
		return longestLine;
	}
	
	/**
	 * Lays out the single character "0" with a default TextView's paint and size at a 500 px width
	 * and this class's line spacing, and returns the resulting height in pixels.
	 */
	public static int measureLineHeight(Context context){
		TextView tv=new TextView(context);
		TextPaint textPaint = new TextPaint();
		textPaint.set(tv.getPaint());
		textPaint.setTextSize(tv.getTextSize());
		StaticLayout textLayout = new StaticLayout("0", textPaint, 500,
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
		return textLayout.getHeight();
	}

}
