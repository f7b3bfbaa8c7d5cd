package talverix.android.blobview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.font.StringUtils;
import talverix.android.market.R;

/**
 * A TextView with some feature like ellipsizing or potential click listener
 */

public class TrimmedTextView extends TextView
{
	protected Context context;
	protected int maxWidth;
	/**
	 * Text with break tags stripped and line breaks kept. It is shown in the full-text dialog.
	 */
	private String fullText;
	private boolean showFullOnClick;

	/**
	 * Ctor for text view with unlimited width
	 */
	public TrimmedTextView(Context context)
	{
		this(context, 0, false);
	}

	/**
	 * Ctor for text view with limited width
	 */
	public TrimmedTextView(Context context, int maxWidthInPixel)
	{
		this(context, maxWidthInPixel, false);
	}

	/**
	 * Ctor for text view with limited width and optional click listener
	 */
	public TrimmedTextView(Context context, int maxWidthInPixel, boolean showFullOnClick)
	{
		super(context);
		this.context = context;
		this.maxWidth = maxWidthInPixel;
		this.showFullOnClick = showFullOnClick;
		setPadding(2,2,2,2);
	}

	/**
	 * Same as setText(String).
	 */
	public void setTrimText(String largeText) {
		setText(largeText);
	}

	/**
	 * updateText lays out the current full text again against the new width.
	 */
	public void setMaxWidth(int maxWidthInPixel, boolean updateText)
	{
		this.maxWidth = maxWidthInPixel;
		if (updateText) 
			setText(fullText);
	}

	public void setText(String largeText) 
	{
		fullText = StringUtils.stripBreakTags(largeText);
		// Line breaks become spaces so the text is measured as one line.
		String text = fullText.replaceAll("\n", " ").replaceAll("\r", " ");

		// 0 or less means no width limit, so the text is shown whole.
		if (maxWidth > 0)
		{
			float[] widths = new float[text.length()];

			// short lines still fit in view, while longer lines are trimmed and ellipsized.

			getPaint().getTextWidths(text, widths);
			// The running width starts with the horizontal padding, which counts against maxWidth.
			int width = getPaddingLeft() + getPaddingRight();

			// check if entire string fits (very short texts)
			float widthStringSum = sumWidths(widths);
			if (widthStringSum + width > maxWidth) 
			{
				// split at last char that fits
				for (int n=0; n<widths.length; ++n)
				{
					if (width + widths[n] > maxWidth) 
					{
						// ellipsize only if enough characters fit
						int ellipsisStart = n - 3;
						if (ellipsisStart > 0)
						{
							// cut the text and end it with a dot
							SpannableString ellipsisText = new SpannableString(text.substring(0,n-1)+".");

							// fade the last three characters
							ForegroundColorSpan fcs =  new ForegroundColorSpan(0x80D4D4D4);
							// For n = 10 the shown text is characters 0 to 8 plus a dot, and the
							// span fades positions 7 to 9, the dot included.
							ellipsisText.setSpan(fcs, ellipsisStart, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							super.setText(ellipsisText);
						}
						else
						{
							// With three or fewer characters fitting, the text is cut to n
							// characters with no dot.
							super.setText(text.substring(0,n));
						}
						
						// The listener is only set on the trimmed path. Text that fits never gets
						// one here.
						if (showFullOnClick)
							setOnClickListener(new TrimTextClickListener(this));
						return;
					}
					width += widths[n];
				}
			}
		}
		
		// if text is 'null' or empty string, set a whitespace
		super.setText( (text == null || text.length() == 0) ? " " : text);
	}

	/**
	 * Measures the width of a sample text with the given number of characters.
	 * @param maxLength number of characters
	 * @param isnumber whether digits and dots are sampled instead of letters
	 * @param sampleWidth not used
	 * @param paint paint used for measuring
	 * @return width in pixels
	 */
	public static final int measureSample(int maxLength, boolean isnumber, int sampleWidth, Paint paint)
	{
		StringBuilder build = new StringBuilder(maxLength);

		if (isnumber) 
		{
			// For maxLength 8: 9 / 3 = 3 dots and 6 digits, so 9 characters, one more than
			// maxLength.
			int numberCount = (maxLength + 1) - (maxLength + 1) / 3;
			int dotCount = (maxLength + 1) / 3;
			for (int n=0; n<numberCount; ++n)
				build.append("0");
			for (int n=0; n<dotCount; ++n)
				build.append(".");
		} 
		else 
		{
			int ptr = 0;
			for (int n=0; n<maxLength; ++n)
			{
				// Letters cycle through a sample text, so the width follows typical letter shapes.
				build.append("www.sampleshop.example".charAt(ptr++));
				if (ptr >= "www.sampleshop.example".length())
					ptr = 0;
			}
		}

		// full length
		return measureWidth(build.toString(), paint);
	}

	/**
	 * Measures a text string's width in pixels with the given paint
	 * @param text text to measure
	 * @param paint paint used for measuring
	 * @return width in pixels
	 */
	public static final int measureWidth(String text, Paint paint)
	{
		float[] widths = new float[text.length()];

			paint.getTextWidths(text, widths);
			int width = 0;
			for (int n=0; n<widths.length; ++n)
				width += widths[n];
			// The compound add converts each running sum back to int, dropping the fraction at
			// every step.
			return width;
	}

	private float sumWidths(float[] widths) {
		float sum = 0;
		for (int i = 0; i < widths.length; i++) 
			sum += widths[i];
		return sum;
	}

	/**
	 * Read-only dialog with the full text in a scrolling, non-focusable monospace field, sized one
	 * unit above this view's text.
	 */
	void showFullTextDialog() 
	{
        AlertDialog.Builder ad = new AlertDialog.Builder(context);

        EditText view2 = new EditText(context);
        view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() + 1);
        view2.setTypeface(Typeface.MONOSPACE);
        view2.setFocusable(false);
        view2.setText(fullText);
        
        ad.setPositiveButton(R.string.action_ok, new DialogCancelListener(this));
        ScrollView sv = new ScrollView(context);
        sv.addView(view2);
        AlertDialog ado = ad.create();
        ado.setTitle(R.string.title_trimtext);
        ado.setView(sv);
        ado.show();
	}
}
