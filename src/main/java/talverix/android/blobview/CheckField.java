/*
 * Binds one result-set column to a checkbox that either maps onto a two-item choice list or reads
 * the column as a boolean. setValue sets the checked state from the current row; when editable,
 * taps go through CheckClickListener, which reads the fields shared here and reports the new value
 * to the row view.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import talverix.android.form.view.AbstractResultRowView;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

import java.sql.SQLException;
import java.util.ArrayList;

public class CheckField extends CheckBox implements TypedView
{
	/**
	 * Package-visible so CheckClickListener can read the column, row view and options.
	 */
	int column;
	AbstractResultRowView lookup;
	ArrayList options;
	
    public CheckField(
        AbstractResultRowView lookup,
    	Activity activity, int column, boolean isEditable, 
    	ArrayList options)
	{
    	super(activity);
		this.column = column;
		this.lookup = lookup;
		this.options = options;
		setPadding(2,2,2,2);
		setTypeface(Typeface.DEFAULT);

		if (isEditable) 
		{
			setFocusable(true);
			setOnClickListener(new CheckClickListener(this));
		}
		else
		{
			setFocusable(false);
			setEnabled(false);
		}
    }    
    
	public View getView()
	{
		return this;
	}
	
	/**
	 * Shows the message on the checkbox itself and returns true to say it was displayed.
	 */
	public boolean showError(String error_desc)
	{
		super.setError(error_desc);
		return true;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

	public void setTextSize(int sizeInPixel)
	{
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel);
	}

	public void setWidth(int width)
	{
		// not supported
	}
	
	@Override
	public void setValue(ExtendedResultSet rs) throws SQLException 
	{
		// Only index 0 counts as checked; a match on any other option, or no match at all such as
		// a null value, leaves the box unchecked. Example: with options yes,no and value no, the
		// match is at n=1, so the box is cleared.
		if (options != null)
		{
			String value = rs.getString(column);
			for (int n=0; n<options.size(); ++n)
			{
				if (((ChoiceItem) options.get(n)).getValue().equals(value))
				{
					setChecked(n == 0);
					return;
				}
			}
			setChecked(false);
		}
		else
		{
			setChecked(rs.getBoolean(column));
		}
	}
}
