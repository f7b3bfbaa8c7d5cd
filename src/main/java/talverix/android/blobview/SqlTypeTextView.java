package talverix.android.blobview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import talverix.android.apps.R;
import talverix.android.font.BitmapUtils;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;
import talverix.android.util.ColorUtils;

import java.sql.SQLException;
import java.sql.Types;

/********************************************************************************************************************************************************
 * Class representing a cell of table with text, embedded actions like callto,
 * mailto and metadata taken from database are used to render it and configure
 * the callbacks
 *******************************************************************************************************************************************************/

public class SqlTypeTextView extends TrimmedTextView implements TypedView
{

	private int	column;

	final Activity activity;


	public SqlTypeTextView(Context context, int scol)
	{
		// No flags and not portrait; no padding, color or gravity is set by this constructor.
		super(context, 0, false);
		this.column = scol;
		this.activity = context instanceof Activity ? (Activity) context : null;
	}


	/**
	 * initializes the text view, local color and layout
	 */
	public SqlTypeTextView(final Context context, final int tflags, boolean isPortraitOrientation, int ccolumn, boolean formMode)
	{
		super(context, tflags, isPortraitOrientation);

		column = ccolumn;
		activity = context instanceof Activity ? (Activity) context : null;
		setPadding(2, 2, 2, 2);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT);
		// Unit is scaled pixels; setTextSize(int) below takes plain pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (formMode)
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		else
			setGravity(Gravity.CENTER_VERTICAL);
	}


	/**
	 * pretty print the object
	 */
	@Override
	public String toString()
	{
		return "SQLTypeTextView[" + column + "] '" + getText() + "'";
	}


	@Override
	public View getView()
	{
		return this;
	}


	/**
	 * shows the error on the text view ; null hides the error
	 */
	@Override
	public boolean showError(String s)
	{
		super.setError(s);
		return true;
	}


	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

	//sets the text size in pixels
	public void setTextSize(int fontSize)
	{
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}


	/**
	 * text view uses layout rules to set width
	 */
	@Override
	public void setWidth(int w)
	{
	}


	//sets the view from the current row of the result set
	@Override
	public void setValue(ExtendedResultSet rs) throws SQLException
	{
		ColumnMetadata meta = rs.getMetaInfo();

		//choose correct type of value
		switch (meta.getColumnType(column))
		{
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.REAL:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				String s = rs.getFormattedString(column);

				if (s != null)
				{
					setText(s);
					double val = rs.getDouble(column);
					// Offset 1: negative on red border, else green. Offset 2: positive on red,
					// else green. Offset -1: negative presetColor11, else presetColor10. Other
					// offsets: negative presetColor11, else white. Example: offset 2, value 3.5
					// shows "+3.5" on red.
					int offset = meta.getSpanOffset(column);

					if ((offset == 1) || (offset == 2))
					{
						setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						setPadding(0, 0, 4, 0);
						// Zero gets no sign; only values above 0 are prefixed.
						if ((offset != 0) && (val > 0))
							setText("+" + getText()); // prefix positive values with +

						if (offset == 1)
							if (val < 0)
								setBackgroundResource(R.drawable.round_border_red);
							else
								setBackgroundResource(talverix.android.market.R.drawable.round_border_green);
						else if (offset == 2)
							if (val > 0)
								setBackgroundResource(R.drawable.round_border_red);
							else
								setBackgroundResource(talverix.android.market.R.drawable.round_border_green);
					}
					else
					{
						if (offset == -1)
							if (val < 0)
								setTextColor(ColorUtils.presetColor11);
							else
								setTextColor(ColorUtils.presetColor10);
						else
							if (val < 0)
								setTextColor(ColorUtils.presetColor11);
							else
								setTextColor(Color.WHITE);
					}


				}
				else
					{
						setText("-"); // replace null marker with "-"
						String MyColor = "#e08900"; // amber
						setTextColor(Color.parseColor(MyColor));// set text color to amber
					}

				break;

			case Types.TIME:
				// A null value clears the text.
				String dt = rs.getTimeString(column);
				if (dt != null)
					setTrimText(dt);
				else
					setText("");

				break;
			case Types.DATE:
				String dt2 = rs.getDateString(column);
				if (dt2 != null)
					setTrimText(dt2);
				else
					setText("");

				break;
			case Types.TIMESTAMP:
				String dt3 = rs.getTimestampString(column);
				if (dt3 != null)
					setTrimText(dt3);
				else
					setText("");

				break;

			default:
				// The mapped string must be non-null here, or indexOf throws.
				String text = rs.getMappedString(column);

				// Prefix checks are case-sensitive and the prefix is stripped for display.
				// Listeners and link styling are added only in card mode. Other schemes, https
				// included, show as plain text.
				if ((text.indexOf(':') != -1))
					if (text.startsWith("callto:"))
					{
						setTrimText(text.substring("callto:".length()));

						if (rs.isCardMode())
						{
							applyCallStyle();
							this.setOnClickListener(new DialClickListener(this));
						}
					}
					else if (text.startsWith("smsto:"))
					{
						setTrimText(text.substring("smsto:".length()));

						if (rs.isCardMode())
						{
							applyCallStyle();
							this.setOnClickListener(new SmsClickListener(this));
						}
					}

					else if (text.startsWith("mailto:"))
					{
						setTrimText(text.substring("mailto:".length()));

						if (rs.isCardMode())
						{
							applyLinkStyle();
							this.setOnClickListener(new MailClickListener(this));
						}
					}
					else if (text.startsWith("http://"))
					{
						setTrimText(text.substring("http://".length()));

						if (rs.isCardMode())
						{
							applyLinkStyle();
							this.setOnClickListener(new HttpClickListener(this));
						}
					}
					else
						//other type of link, render text simply
						setTrimText(text); //text with a link
				else
					setTrimText(text); //text without a link

				break;
		}

		// check if a range style is used

		boolean usedLMIC = false; // true when a range style image was applied

		// Runs after the type styling, so a matching legend entry overrides its colors and
		// background. The entry is picked by the numeric value of the linked column.
		if (meta.hasRangeStyle(this.column))
		{
			int lc = meta.resolveLink(this.column);
			if (meta.isNumeric(lc))
			{
				if (meta.isNumeric(this.column))
					setGravity(Gravity.RIGHT | Gravity.FILL_VERTICAL);

				double ival = rs.getDouble(lc);
				LegendEntry le = meta.getRangeStyleMatching(this.column, ival);
				if(le!=null)
				{
					// A color value of 0 means unset, so a fully transparent black cannot be
					// chosen as a style.
					int fcol = le.getBgColor();
					int tcol = le.getFgColor();

					GradientDrawable paintShape = null;

					// use background color if set
					if (fcol != 0)
					{
						setPadding(6, 0, 6, 0);

						paintShape = new GradientDrawable();
						// Eight radii, two per corner, for 5px rounded corners; the stroke matches
						// the fill.
						paintShape.setCornerRadii(new float[]
						{ 5, 5, 5, 5, 5, 5, 5, 5 });

						paintShape.setStroke(4, fcol); 
						paintShape.setColor(fcol);
					}

					// use text color if set
					if (tcol != 0)
					{
						// Equal text and fill colors would hide the text, so a contrasting color
						// is used.
						if (fcol != tcol)
							setTextColor(tcol);
						else
							setTextColor(ColorUtils.pickContrastColor(fcol));


					}
					
					Bitmap img = le.getImage();
					if (img != null)
					{
						// Marks that the legend icon wins, so the per-cell icon below is skipped.
						usedLMIC = true;

						Drawable icon = new BitmapDrawable(getResources(), img);
						icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

						if (paintShape != null)
						{
							int img_w = (int) this.getContext().getResources().getDimension(R.dimen.common_32dp);

							// "mix" background and icon
							LayerDrawable newBackground = new LayerDrawable(new Drawable[]{icon, paintShape});
							// The icon sits in the left img_w pixels and the colored shape starts
							// after it. Example: maxWidth 300, img_w 32 gives icon 0–32, shape
							// 32–300.
							newBackground.setLayerInset(0, 0, 0, this.maxWidth - img_w, 0);
							newBackground.setLayerInset(1, img_w, 0, 0, 0);							
							setBackgroundDrawable(newBackground);
						}
						else
						{
							//icon in front
							this.setCompoundDrawables(icon, null, null, null); 
						}

					}
					else if (paintShape != null)
					{
						this.setBackgroundDrawable(paintShape);
					}
				}
			}
			else
				// no numeric model column ; ignore
				LogUtils2.logDebug(this, "__getRangeStyleColor", "Unable to compute style on non numeric column " + meta.getColumnName(lc));
		}

		// Without a legend icon, an optional icon from the result set is shown. It is cleared when
		// absent, so no icon from an earlier value remains.
		if (!usedLMIC)
			{
				//optional icon of this cell taken from the result set
				String content = rs.getColumnText(rs.getRow(), this.column);

				if (content != null)
				{
					byte[] bytes = rs.getColumnBytes(content);
	
					if (bytes != null)
					{
						Drawable icon = BitmapUtils.toDrawable(bytes);
						
						int imgWidth = (int) getContext().getResources().getDimension(R.dimen.common_32dp);
						
						//fit the image within the line height
						int maxWidth = Math.min(this.getLineHeight(), imgWidth);
						
						// setCompoundDrawables uses these bounds as they are, so they must be set
						// first.
						icon.setBounds(0, 0, maxWidth, maxWidth);
						
						this.setCompoundDrawables(icon, null, null, null);
					}
					else
						// clear compound drawable
						this.setCompoundDrawables(null, null, null, null);

				}
				else
					// clear compound drawable
					this.setCompoundDrawables(null, null, null, null);
			}
	}




	/****
	 * 
	 * Style the textview to present as a call or sms link
	 ***/
	private void applyCallStyle()
	{
		// Call and sms links share this style; mail and web links use applyLinkStyle.
		setPadding(6, 10, 0, 10);
		this.setBackgroundResource(talverix.android.market.R.drawable.round_border_callto);
	}


	/****
	 * 
	 * Style the textview to present as a mail or web link
	 ***/
	private void applyLinkStyle()
	{
		setPadding(6, 10, 0, 10);
		this.setBackgroundResource(talverix.android.market.R.drawable.round_border_mailto);

	}

}
