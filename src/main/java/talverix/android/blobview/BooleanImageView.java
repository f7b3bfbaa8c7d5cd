/*
 * Shows a result-set column as one of two drawables, on or off, chosen from the column's boolean
 * value each time setValue is called with a positioned row; it offers no text size or width
 * settings.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.sql.SQLException;

public class BooleanImageView extends ImageView implements TypedView
{
	private int column;
	
	public BooleanImageView(
			Activity activity, 
			int column)
	{
		super(activity);
		this.column = column;
	}

	public View getView()
	{
		return this;
	}
	
	/**
	 * Returns false to tell the caller that the error was not displayed by this view.
	 */
	public boolean showError(String error_desc)
	{
		return false;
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
			LogUtils2.logDebug(this, "setValue", "r="+rs.getRow()+" c="+column+" / "+rs.getMetaInfo().getColumnName(column)+"="+rs.getObject(column));
		setImageResource(rs.getBoolean(column) ? R.drawable.sqltype_boolean_on : R.drawable.sqltype_boolean_off);
	}
}
