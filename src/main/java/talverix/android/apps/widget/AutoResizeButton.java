/*
 * Button that shrinks its text size to fit the space left after padding and the four compound
 * drawables. Text changes, size changes and measure passes call refitText, and the measure pass
 * takes the background drawable's intrinsic height as the height, so it relies on a background
 * being set. Text containing a space is laid out with StaticLayout and must fit the width, the
 * height and at most one line per word. Other text only has to fit the width on one line. The
 * result is applied in pixels and is never below minTextSize.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Button;

public class  AutoResizeButton extends Button{

	  /**
	   * Shared by every instance and created without a bitmap; layouts are drawn onto it only
	   * while fitting.
	   */
	  private static final Canvas measureCanvas = new Canvas();
	  private int maxTextSize=20;
	  private int minTextSize=8;
	  /**
	   * When true, the callbacks and each fitting step print sizes and paddings to standard error.
	   */
	  private boolean debug=false;
	  /**
	   * Line spacing multiplier and extra spacing given to every StaticLayout built while fitting.
	   */
	  private float lineSpacingMult=1.0f;
	  private float lineSpacingAdd=0.0f;

	  public AutoResizeButton(Context context, int unit, int textSize, int themeRes) {
		    // The theme resource is applied by wrapping the context before the button reads its
		    // style.
		    super(new ContextThemeWrapper(context, themeRes));
		    if (textSize != -1) {
		      setTextSize(unit, textSize);
		    }
		    // The ceiling is the size after the optional setTextSize, read back in pixels; a
		    // textSize of -1 keeps the size from the theme.
		    maxTextSize=(int)getTextSize();
	  }

	  public AutoResizeButton(Context context) {
	    this(context, 0);
	  }

	  public AutoResizeButton(Context context, int themeRes) {
		  // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size of a plain Button built from
		  // the unwrapped context is set over whatever size the theme gives.
		  this(context, 0, (int) new Button(context).getTextSize(), themeRes);
	  }

	  public AutoResizeButton(Context context, int unit, int textSize) {
		    this(context, unit, textSize, 0);
	  }
	
	@Override
	protected void  onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if(debug)
			System.err.println("Button.onTextChanged[" + text + " ] CW=" + this.getWidth() + " CH="+ this.getHeight()+
			" padd-l="+this.getPaddingLeft()+" padd-r="+this.getPaddingRight()+" padd-b="+this.getPaddingBottom()+" padd-t="+this.getPaddingTop());
		refitText(text.toString(), this.getWidth(),this.getHeight());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(debug)
			System.err.println("Button.onSizeChanged["  + this.getText() + " ]  CW=" + w + " CH=" + h);
		// Zero sizes are skipped because there is no area to fit into.
		if (w != oldw || h != oldh) {
			if(w>0&&h>0)
				refitText(this.getText().toString(), w, h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		if(debug)
			System.err.println("Button.onMeasure-1["+  this.getText() + " PW=" + parentWidth + " PH=" + parentHeight +
			  " IH=" + this.getBackground().getIntrinsicHeight() + " textSize="+this.getTextSize());
		// The height handed to refitText is the background's intrinsic height, not the height from
		// the measure spec.
		refitText(this.getText().toString(), parentWidth,this.getBackground().getIntrinsicHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resize the text size with specified width and height
	 */
	private void refitText(String text, int textWidth, int textHeight) {
		
		if (textWidth > 0) {
			// getCompoundDrawables returns left, top, right and bottom at indices 0 to 3; missing
			// drawables are null and count as 0.
			Drawable[] compoundDrawablesArray=this.getCompoundDrawables();
			
			int expectedLines=1;
			// Each whitespace-separated word is allowed its own line: "Save all items" gives 3
			// expected lines, while text with no space character keeps 1.
			if(text.indexOf(' ')!=-1)
			expectedLines = text.trim().split("\\s+").length;
			
			//Calculate the space left for the text inside paddings and compound drawables
			int availableWidth = textWidth -this.getPaddingLeft()-
					this.getPaddingRight() - (compoundDrawablesArray[0]!=null?compoundDrawablesArray[0].getIntrinsicWidth():0)
					-(compoundDrawablesArray[2]!=null?compoundDrawablesArray[2].getIntrinsicWidth():0);
			
			int availableHeight = textHeight -this.getPaddingTop()-
					this.getPaddingBottom() - (compoundDrawablesArray[1]!=null?compoundDrawablesArray[1].getIntrinsicHeight():0)
					-(compoundDrawablesArray[3]!=null?compoundDrawablesArray[3].getIntrinsicHeight():0);
			
			// Each fit restarts from at least the ceiling, so shrinking from an earlier fit can be
			// undone.
			int textSize = Math.max(this.maxTextSize,(int) this.getTextSize());
			TextPaint textPaint = new TextPaint();
			textPaint.set(this.getPaint());
			textPaint.setTextSize(textSize);
			// Multi-word text with a positive area is fitted by layout; otherwise, if the width is
			// positive, only the single-line width is checked, and if not, the starting size is
			// applied unchanged.
			if(availableHeight>0&&availableWidth>0&&expectedLines>1){
				  while (textSize > this.minTextSize) {
					    	
					    	// StaticLayout reports the width it was given, so in practice the
					    	// height and the line count decide whether the text fits.
					    	StaticLayout textLayout = new StaticLayout(getText(), textPaint, availableWidth,
							    Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingAdd, false);
					    	textLayout.draw(measureCanvas);
							int textLayoutHeight = textLayout.getHeight();
					    	int textLayoutWidth = textLayout.getWidth();
					    	
					    	//the text does not fit if any of these conditions holds
					    	if(textLayoutWidth>availableWidth||textLayoutHeight>availableHeight||
					    		textLayout.getLineCount()>expectedLines){
					    		
					    		// The step is the rounded ratio of used to available size: a
					    		// layout 90 px high in 40 px gives (int)(2.25+0.5)=2 for height
					    		// and 1 for width, so the size drops by 2 px.
					    		int widthFactor=(int)((float)textLayoutWidth/(float)availableWidth + 0.5);
					    		int heightFactor=(int)((float)textLayoutHeight/(float)availableHeight + 0.5);
								if(debug)
									System.err.println("Button.refitText[" + text + "] W(U/A)=" + textLayoutWidth+"/"+ availableWidth+" wf="+widthFactor+
									" H(U/A)=" + textLayoutHeight+"/"+ availableHeight+" hf="+heightFactor+" ts="+textSize+" lines="+textLayout.getLineCount());
					    		// At least 1 px is always taken off, so every pass either shrinks
					    		// the size or exits the loop.
					    		textSize = textSize - Math.max(1, Math.max(widthFactor, heightFactor));
					    		if(textSize<=this.minTextSize){
					    			textSize=this.minTextSize;
					    			break;
					    		}
					    		textPaint.setTextSize(textSize);
					    		continue;
					    	}
							if(debug)
								System.err.println("Button.refitText[" + text + "] UW=" + textLayoutWidth+
								" UH=" + textLayoutHeight+" lines="+expectedLines+"/"+textLayout.getLineCount()+" SUCEED textSize="+textSize);

					    break;
				  }
			}else if(availableWidth>0){
				// Single-line path: the step is the truncated ratio of measured to available
				// width, so 250 px in 100 px drops 2 px and 150 px in 100 px drops 1 px.
				while(textSize > this.minTextSize&&textPaint.measureText(text)>availableWidth){
						int  textGap = (int)textPaint.measureText(text);
						if(textGap>availableWidth){
							int widthFactor=textGap/availableWidth;
							if(debug)
								System.err.println("Button.refitText[" + text + "] W=" + textGap+"/"+ availableWidth+" wf="+widthFactor);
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
			// Applied even when neither loop ran, so a non-positive available size resets the text
			// to the starting size.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}  
	}
	
	

}
