/*
 * Displays one column of the current row as button text, formatted by SQL type: fractional and
 * large numbers through the result set's formatted string, small integers as plain strings, dates,
 * times and timestamps through their own string methods, and other types through the mapped
 * string. The constructor sets 14sp text, alignment, and default padding of 6dp at the sides and
 * 2dp at top and bottom; setCompactPadding tightens it and restorePadding brings it back.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import talverix.android.jdbc.data.ExtendedResultSet;

import java.sql.SQLException;
import java.sql.Types;

public class SqlValueButton extends Button implements TypedView
{
	private int column;
	/**
	 * Default padding in pixels, saved at construction for restorePadding.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	public SqlValueButton(
			Activity activity, 
			int column,
			boolean alignRight)
	{
		super(activity);
		this.column = column;
		if (alignRight)
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		else
			setGravity(Gravity.CENTER_VERTICAL);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Converts 6 dp to pixels for the current density, e.g. 12 px at density 2.0; the int cast
		// drops any fraction.
		int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = this.paddingLeft;
		this.paddingBottom = this.paddingTop;
		setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
	}
	
	public void setCompactPadding()
	{
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// Keeps the left padding and uses 2 dp for top, right and bottom, so only the right side
		// shrinks from its 6 dp default.
		setPadding(this.paddingLeft, paddingTop, paddingTop, paddingTop);
	}
	
	public void restorePadding()
	{
		setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
	}
	
	public View getView()
	{
		return this;
	}

	public boolean showError(String error_desc)
	{
		super.setError(error_desc);
		return true;
	}
	
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

	/**
	 * Int overload taking pixels, apart from the platform's float setTextSize in sp used by the
	 * constructor.
	 */
	public void setTextSize(int sizeInPixel)
	{
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel);
	}

	public void setWidth(int width)
	{
		// not supported
	}

	public void setValue(ExtendedResultSet rs) throws SQLException
	{
		// Each typed case turns a null string into an empty one, so a reused button does not keep
		// the previous row's text.
		switch (rs.getMetaInfo().getColumnType(column))
		{
		// BIGINT shares the formatted-string path with the fractional types, while TINYINT to
		// INTEGER use the raw string.
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.REAL:
		case Types.NUMERIC:
			String numberText = rs.getFormattedString(column);
			if (numberText != null)
				setText(numberText);
			else
				setText("");
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			String text = rs.getString(column);
			if (text != null)
				setText(text);
			else
				setText("");
			break;
		case Types.DATE:
			String dateText = rs.getDateString(column);
			if (dateText != null)
				setText(dateText);
			else
				setText("");
			break;
		case Types.TIME:
			String timeText = rs.getTimeString(column);
			if (timeText != null)
				setText(timeText);
			else
				setText("");
			break;
		case Types.TIMESTAMP:
			String timestampText = rs.getTimestampString(column);
			if (timestampText != null)
				setText(timestampText);
			else
				setText("");
			break;
		default:
			setText(rs.getMappedString(column));
		}
	}
}
