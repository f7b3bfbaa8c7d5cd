/*
 * Shows a star icon that is lit and tappable when the column holds non-blank text, and dimmed and
 * disabled otherwise. setValue stores the text in a package field that TooltipPopupListener reads
 * to show it in a popup under the star.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

public class StarTooltipView extends ImageView implements TypedView
{
	/**
	 * Last loaded text, possibly null or blank; the popup listener reads it on each tap.
	 */
	String text;
	private int column;

	public StarTooltipView(
			Activity activity,
			int column)
	{
		super(activity);
		this.column = column;
		setPadding(2,2,2,2);
		setImageResource( android.R.drawable.star_off);
		setOnClickListener(new TooltipPopupListener(this, activity));
	}

	public String toString() {
		return "SQLTypeToolTip["+column+"] '"+text+"'";
	}
	
	public View getView()
	{
		return this;
	}

	public boolean showError(String error_desc)
	{
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

	public void setTextSize(int sizeInPixel)
	{
		// not supported
	}

	public void setWidth(int width)
	{
		// not supported
	}

	public void setValue(ExtendedResultSet rs) throws SQLException
	{
		if (ExtendedResultSet.isDebugLogging())
			LogUtils2.logDebug(this, "setValue", 
				String.format("   at r=%03d c=%03d %15s=%.30s", rs.getRow(), column, rs.getMetaInfo().getColumnName(column), rs.getString(column)));
		text = rs.getString(column);
		// trim makes whitespace-only text count as empty, so it yields the off star and a disabled
		// view, which also stops taps from reaching the click listener.
		if ((text != null) && (text.trim().length() > 0))
		{
			setEnabled(true);
			setImageResource(android.R.drawable.star_on);
		}
		else
		{
			setEnabled(false);
			setImageResource(android.R.drawable.star_off);
		}
	}
}
